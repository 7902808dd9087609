/*
 * Holds one vehicle's ETC trip record, which is a list of toll segments, and prices it from the
 * car type. Distance is the sum of segment mileages. Price is rate times distance, rounded to
 * cents. The total subtracts an offer discount and a long-distance discount, and both are derived
 * from that rate and distance.
 */
package com.example.johnny.car360

import java.io.Serializable

class ETCBean(imei: String, license: String, carType: CarType, responseType: Int, date: String, points: MutableList<ETCPoint>) : Serializable {
    enum class CarType {
        SMALL,LARGE,LINKED
    }

    val IMEI: String
    val license: String
    var carType: CarType
    val responseType: Int

    val date: String
    val points: MutableList<ETCPoint>

    init {
        this.IMEI = imei
        this.license = license
        this.carType = carType
        this.responseType = responseType
        this.date = date
        this.points = points
    }

    fun getCarTypeString() : String {
        var result: String = ""
        if (carType == CarType.SMALL)
            result = "小型車"
        else if (carType == CarType.LARGE)
            result = "大型車"
        else if (carType == CarType.LINKED)
            result = "連結車"
        return result
    }

    /**
     * Sets the per-kilometre rate by car type; 1.5 is only the initial value, because each enum
     * case sets its own rate.
     */
    fun getRate(): Double {
        var result: Double = 1.5

        if (this.carType == CarType.SMALL) {
            result = 1.2
        } else if (this.carType == CarType.LARGE) {
            result  = 1.5
        } else if (this.carType == CarType.LINKED) {
            result = 1.8
        }

        return result
    }

    fun getDistance(): Double {
        var distance: Double = 0.0

        for (point in this.points) {
            distance += point.etcMilage
        }

        return distance
    }

    fun getPrice(): Double {
        val distance = this.getDistance()

        var price = this.getRate() * distance

        // Rounds to two decimals, e.g. 1.2 × 12.345 = 14.814 becomes 14.81.
        return Math.round(price * 100) / 100.0
    }

    fun getOfferDiscount(): Double {
        var result: Double

        // Up to 20 km the whole price is waived, so the total becomes 0. Beyond that only the
        // first 20 km are waived, e.g. SMALL gives 20 × 1.2 = 24.
        if (this.getDistance() <= 20)
            result = this.getPrice()
        else
            result = 20 * this.getRate()

        return result
    }

    fun getLongDistanceDiscount(): Double {
        var result: Double = 0.0
        if (this.getDistance() > 200) {
            // Takes a quarter of the price above 200 km, e.g. SMALL at 250 km gives (300 − 240) /
            // 4 = 15.
            result = ((this.getPrice() - (200 * this.getRate())) / 4)
            result = Math.round(result * 100)/100.0
        }

        return result
    }

    fun getDistanceDiscount(): Double {
        var result: Double = 0.0

        return result
    }

    fun getTotal(): Long {
        // SMALL at 250 km gives 300 − 24 − 15 = 261, which Math.round rounds half up to a Long.
        var result: Double  = this.getPrice() - this.getOfferDiscount() - this.getLongDistanceDiscount()

        return Math.round(result)
    }

    class ETCPoint(startStation: String, endStation: String, direction: String, time: String, distance: Double) : Serializable {
        val startName: String = startStation
        val endName: String = endStation

        val direction: String = direction

        val time: String = time
        val etcMilage: Double = distance

        fun getDirectionStr(): String {

            // Only an exact "S" picks the first label; any other value, including empty, picks the
            // second.
            return if (this.direction == "S") "南下" else "北上"
        }
    }
}
