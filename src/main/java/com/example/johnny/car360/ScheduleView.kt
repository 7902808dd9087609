/*
 * Draws a day timeline in which each report log entry becomes a coloured bar, placed horizontally
 * by its start and end time within 24 hours. An optional black outlined rectangle marks a progress
 * range. onDraw records the canvas and its size, then initView anchors every bar to midnight of
 * the first entry's day. It draws the bars in list order, so later bars paint over earlier ones.
 * setProgress moves the outline and requests a redraw.
 */
package com.example.johnny.car360

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class ScheduleView: View {
    private var list: ArrayList<CarStatusBean.ArrayReportLogBean> = ArrayList()
    private var canvas: Canvas? = null

    private var width: Float = 0f
    private var height: Float = 0f

    /**
     * Bar height in dp; it is converted to pixels on each draw.
     */
    var scheduleHeight: Float = 20f

    var progressEnable: Boolean = false
    var progressHeight: Float = 35f
        get() = field
    private var progressStart: Date = Date()
        get() = field
    private var progressEnd: Date = Date()
        get() = field

    constructor(context: Context, list: ArrayList<CarStatusBean.ArrayReportLogBean>) : super(context) {
        this.list = list
    }

    /**
     * Views inflated from a layout start with an empty list, so nothing is drawn for them.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        width = canvas.width.toFloat()
        height = canvas.height.toFloat()

        this.canvas = canvas

        try {
            initView()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }


    private fun initView() {
        val dateString = "yyyy/MM/dd HH:mm:ss"
        val sdf = SimpleDateFormat(dateString)

        if (list.size == 0)
            return

        var date: Date = list.get(0).startTime!!
        val year: Int = date.year
        val month: Int = date.month
        val day: Int = date.date
        // Builds midnight of the first entry's day from the deprecated Date fields, which count
        // years from 1900 and months from 0. Entries on other days land outside 0..width.
        val today: Date = sdf.parse("${year+1900}/${month+1}/$day 00:00:00")

        for (e in list) {

            val start: Date = e.startTime!!
            val end: Date = e.endTime!!

            canvas?.let { drawRect(start, end, today, e.color) } ?: return
        }
        // Skipped when the list is empty, since initView returns early, and when no progress is shown.
        if (progressEnable) this.drawProgress()
    }

    private fun drawRect(startTime: Date, endTime: Date, today: Date, color: Int) {
        val rect: Rect = Rect()

        val paint: Paint = Paint()

        // milliseconds from 00:00:00 to 23:59:59
        val total: Long = 86399000
        val startl: Long = startTime.time - today.time
        val endl: Long = endTime.time - today.time

        // Maps time of day to x, e.g. width 1000 and a 06:00 start give 21,600,000 × 1000 /
        // 86,399,000 ≈ 250.
        val left: Int = (startl * width / total).toInt()
        val right: Int = (endl * width / total).toInt()
        // Centres the bar vertically. The bottom edge is height − top, so the bar's height in
        // pixels is exactly the dp height converted.
        val top = (height - convertDpToPixel(scheduleHeight)) / 2
        rect.set(left, top.toInt(), right, (height - top).toInt())

        paint.color = color

        canvas!!.drawRect(rect, paint)
    }

    private fun drawProgress() {
        val rect: Rect = Rect()

        val paint: Paint = Paint()
        paint.style = Paint.Style.STROKE
        paint.color = Color.BLACK
        paint.strokeWidth = convertDpToPixel(2f)
        // milliseconds from 00:00:00 to 23:59:59
        val total: Long = 86399000
        val year: Int = progressStart.year
        val month: Int = progressStart.month
        val day: Int = progressStart.date
        val dateString = "yyyy/MM/dd HH:mm:ss"
        val sdf = SimpleDateFormat(dateString)
        // The outline uses midnight of progressStart's own day, not of the first entry.
        val today: Date = sdf.parse("${year+1900}/${month+1}/$day 00:00:00")

        val startl: Long = progressStart.time - today.time
        val endl: Long = progressEnd.time - today.time

        val left: Int = (startl * width / total).toInt()
        val right: Int = (endl * width / total).toInt()
        val top = (height - convertDpToPixel(progressHeight)) / 2
        rect.set(left, top.toInt(), right, (height - top).toInt())

        canvas!!.drawRect(rect, paint)
    }

    fun setProgress(start: Date, end: Date) {
        this.progressStart = start
        this.progressEnd = end

        // Without progressEnable no redraw is requested. The stored range is used whenever the
        // view next draws with progress enabled.
        if (this.progressEnable)
        // 進度條時間更新
            this.invalidate()
    }

    fun convertDpToPixel(dp: Float): Float {
        val metrics = resources.displayMetrics
        // For example, density 2.0 turns 35 dp into 70 px.
        return dp * (metrics.density)
    }
}
