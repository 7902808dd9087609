/*
 * Pairs a vehicle's fixed IMEI and plate with writable lock and status strings.
 */
package com.example.johnny.car360

import java.io.Serializable

class CarInfoLock(val IMEI: String, val license: String, var lock: String, var status: String) : Serializable
