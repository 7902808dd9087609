/*
 * Holds four writable temperature strings and, unlike the other classes, is not Serializable.
 */
package com.example.johnny.car360

class CarInfoTemperature(var temperature1:String,var temperature2:String,var temperature3:String,var temperature4:String)
