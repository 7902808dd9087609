/*
 * Holds one vehicle's status record as strings. IMEI and license are fixed, and every other field
 * can be changed. The class is Serializable, and its text form joins the plate and the time with a
 * space.
 */
package com.example.johnny.car360

import java.io.Serializable

/**
 * Every value, including coordinates, speed and temperatures, stays a raw string with no parsing
 * or checks. For example, license "A1" with time "9:00" prints "A1 9:00".
 */
class CarInfoBean(val IMEI: String, val license: String, var time: String, var driver: String, var addr: String,
                  var lon: String, var lat: String, var speed: String, var acc: String, var direction: String,
                  var voltage: String, var status: String, var numberOfShots: String, var hostIP: String,
                  var oilRoadAllow: String, var oilRoadStatus: String, var oilRoadSocketPort: String,
                  var satellitesCount: String, var videoViewType: String, var videoIP: String,
                  var receivingTimes: String, var lock: String, var signal: String, var stream: String,
                  var temperature: String,
                  var temperature1: String, var temperature2: String, var temperature3: String, var temperature4: String,
                  var port: String, var team: String, var tel: String) : Serializable {
    /** The car pickers search the text before the first space: the plate, then the time as in a row. */
    override fun toString(): String = "$license $time"
}
