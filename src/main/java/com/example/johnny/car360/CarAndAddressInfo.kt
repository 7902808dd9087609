/*
 * Carries a car name and container plus a replaceable address, serializable.
 */
package com.example.johnny.car360

import java.io.Serializable

class CarAndAddressInfo(val carName: String, val container: String, var address: String) : Serializable
