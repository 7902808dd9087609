/*
 * Holds one vehicle's status report and its list of time segments, each stamped with start and end
 * strings in "yyyy/MM/dd HH:mm:ss". Each ArrayReportLogBean parses its own stamps on every access
 * to give Dates and a readable duration, and maps its status text to a text color and an icon. The
 * outer getters read the first and last segments in list order to give the report's start and end
 * clock times and the span between them.
 */
package com.example.johnny.car360

import android.graphics.Color
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class CarStatusBean {
    var IMEI : String? = null
    var carNum : String? = null
    var TotalTimeDriving : String? = null
    var TotalTimeIdle :String? = null
    var TotalTimeStalled :String? = null
    var TotalTimeSpeeding: String? = null
    var TotalMile: String? = null

    var arrayReportLog : ArrayList<ArrayReportLogBean>? = null

    class ArrayReportLogBean {
        var dateTimeStart : String? = null
        var dateTimeEnd : String? = null
        var address :String? = null
        var mileage: Double = 0.0
        var status: String? = null

        val startTime : Date?
            get() = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(dateTimeStart)

        val endTime : Date?
            get() = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(dateTimeEnd)

        val durationStr : String
            get(){
                // Whole seconds between the two parsed stamps; both must parse or the !! throws.
                // Example: 3725 s gives hour 1, min 2, sec 5, so "1 時 2 分 5 秒"; 65 s gives "1 分 5
                // 秒"; 3605 s still shows "0 分" because the hour is non-zero.
                val duration = (endTime!!.time - startTime!!.time) / 1000
                var str = ""
                val hour = (duration / 3600).toInt()
                val min = (duration % 3600 / 60).toInt()
                val sec = (duration % 60).toInt()
                if (hour != 0) {
                    str += "$hour 時 "
                }
                if (hour != 0 || min != 0) {
                    str += "$min 分 "
                }
                return "$str$sec 秒"
            }

        // Text color for each status
        val color : Int
            get() = when (status) {
                "停車" -> Color.BLACK
                "怠速" -> Color.YELLOW
                "熄火" -> Color.BLACK
                "行駛" -> Color.GREEN
                "超速" -> Color.RED
                else -> Color.WHITE
            }

        // Icon for each status
        val drawableId : Int
            get() = when (status) {
                "停車" -> R.mipmap.ic_car51
                "怠速" -> R.mipmap.ic_car11
                "熄火" -> R.mipmap.ic_car31
                "行駛" -> R.mipmap.ic_car01
                "超速" -> R.mipmap.ic_car21
                else -> R.mipmap.ic_car41
            }
    }
    /**
     * Keeps only the clock part after the space in the first segment's start stamp. An empty list
     * gives the placeholder, but arrayReportLog itself must not be null.
     */
    val startTime : String
        get() = if (arrayReportLog!!.size == 0){
                "--:--:--"
            } else{
                arrayReportLog!![0].dateTimeStart!!.split(" ")[1]
            }

    val endTime : String
        get(){
            // Same as startTime but reads the end stamp of the last segment.
            return if (arrayReportLog!!.size != 0){

                arrayReportLog!![arrayReportLog!!.size - 1].dateTimeEnd!!.split(" ")[1]
            }else {
                "--:--:--"
            }
        }

    //使用時間
    val useCarTime: String
        get(){
            if (arrayReportLog!!.size == 0) return "0時0分"


            // Both inputs are bare clock times, so the result is measured within one day. Example:
            // 08:00:00 to 17:30:00 gives 34200 s, which is 9 h and 30 min, so "9時30分"; seconds are
            // dropped.
            val format = SimpleDateFormat("HH:mm:ss")

            val startDate = format.parse(startTime)
            val endDate = format.parse(endTime)

            val diffSec = ((endDate.time - startDate.time) / 1000).toInt()
            val hr = diffSec / 3600
            val min = (diffSec % 3600) / 60
            return "${hr}時${min}分"
        }


}
