/*
 * Shows the detail of one vehicle's status report, which arrives as a JSON string in the "data"
 * intent extra. Gson turns it into a CarStatusBean, and the summary TextViews are filled from its
 * fields and derived getters. The same segment list feeds a ScheduleView timeline and a
 * RecyclerView through MyAdapter. A scroll listener links the two: whenever the list scrolls, the
 * times of the first and last visible segments are pushed to the ScheduleView as its progress
 * range. After the views are built, the keep-screen-on flag is set from src_carlist.sleepLock.
 */
package com.example.johnny.car360

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson

class CarStatusDetailActivity : AppCompatActivity() {

    private lateinit var scheduleView : ScheduleView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_status_detail)
        initView()

        sleepStatus()
    }
    /**
     * Reads sleepLock once, at the moment of the call. When it is true, the window flag keeps the
     * display on; otherwise the flag is cleared so the device may sleep.
     */
    fun sleepStatus(){
        if (src_carlist.sleepLock){
            Log.e("","  螢幕亮")
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }else{
            Log.e("","  螢幕 休眠")
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun initView(){

        (findViewById(R.id.btnBack) as ImageView).setOnClickListener {
            finish()
        }
        (findViewById(R.id.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(this)



        // The extra must be present and hold CarStatusBean JSON, and its arrayReportLog must be
        // non-null, since the !! uses below throw otherwise.
        val data: String = intent.getStringExtra("data")
        println("data = $data")
        val item = Gson().fromJson(data, CarStatusBean::class.java)




        // scheduleView is lateinit, so it is assigned here, before the scroll listener that reads
        // it is attached.
        scheduleView = ScheduleView(this, item.arrayReportLog!!)
        scheduleView.progressEnable = true

        //車牌號碼
        (findViewById(R.id.tvIMEI) as TextView).text = if (TextUtils.isEmpty(item.carNum)) item.IMEI else item.carNum
        //啟動時間
        (findViewById(R.id.tvStartTime) as TextView).text = item.startTime
        //關閉時間
        (findViewById(R.id.tvEndTime) as TextView).text = item.endTime
        //使用時間
        (findViewById(R.id.tvUseCarTime) as TextView).text = item.useCarTime
        //行駛時間
        (findViewById(R.id.tvDriveTime) as TextView).text = item.TotalTimeDriving
        //怠速時間
        (findViewById(R.id.tvIdle) as TextView).text = item.TotalTimeIdle
        //超速
        (findViewById(R.id.tvSpeeding) as TextView).text = item.TotalTimeSpeeding
        //熄火
        (findViewById(R.id.tvStalled) as TextView).text = item.TotalTimeStalled

        //里程數
        (findViewById(R.id.tvTotalMile) as TextView).text = "${item.TotalMile}km"


        // 40 dp in pixels; at density 2.0 that is 80 px for the timeline's height.
        val height: Int = convertDpToPixel(40f).toInt()
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            height
        )
        // Full width and vertically centred inside layoutSchedule.
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        (findViewById(R.id.layoutSchedule) as RelativeLayout).addView(scheduleView, params)



        (findViewById(R.id.recyclerView) as RecyclerView).adapter = MyAdapter(item.arrayReportLog!!)

        (findViewById(R.id.recyclerView) as RecyclerView).addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Positions from the layout manager index straight into arrayReportLog. This works
                // because the adapter is built on that same list, so adapter positions and list
                // indices match.
                val layoutManager = recyclerView!!.layoutManager
                if (layoutManager is LinearLayoutManager){
                    val endItemPosition = (layoutManager).findLastVisibleItemPosition()
                    val startItemPosition = (layoutManager).findFirstVisibleItemPosition()

                    // The timeline range runs from the first visible segment's start Date to the
                    // last visible segment's end Date, recomputed on every scroll step.
                    scheduleView.setProgress(item.arrayReportLog!![startItemPosition].startTime!!, item.arrayReportLog!![endItemPosition].endTime!!)
                }
            }
        })

    }

    /**
     * Scales by the screen density factor, for example 40 dp times 3.0 gives 120 px.
     */
    fun convertDpToPixel(dp: Float): Float {
        val metrics = resources.displayMetrics
        return dp * metrics.density
    }

    inner class MyAdapter(val list: List<CarStatusBean.ArrayReportLogBean>) : RecyclerView.Adapter<MyAdapter.MyViewHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            // The row is inflated without a parent, so its layout params are set on the next line:
            // full width and content height.
            val view = LayoutInflater.from(this@CarStatusDetailActivity).inflate(R.layout.cell_car_status_detail, null)
            view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
            return MyViewHolder(view)

        }

        override fun getItemCount(): Int {

            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            // The row shows only the clock part after the space in each stamp, as "start ~ end".
            val startTime = list[position].dateTimeStart!!.split(" ")[1]
            val endTime = list[position].dateTimeEnd!!.split(" ")[1]

            // Status text followed by durationStr, for example a status with "2 分 10 秒".
            holder.tvStatus.text = "${list[position].status} ${list[position].durationStr}"
            holder.tvTime.text = "$startTime ~ $endTime"
            holder.tvAddress.text = "${list[position].address}"
            holder.tvDistance.text = "${list[position].mileage} km"

            // The icon comes from drawableId, so an unknown status falls back to that getter's
            // default image.
            holder.ivStatus.setImageDrawable(resources.getDrawable(list[position].drawableId))
        }

        /**
         * Looks up the row's views once per holder, so binding only sets their contents.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
            var tvStatus = itemView.findViewById<TextView>(R.id.tvStatus)
            var tvTime = itemView.findViewById<TextView>(R.id.tvTime)
            var tvAddress = itemView.findViewById<TextView>(R.id.tvAddress)
            var tvDistance = itemView.findViewById<TextView>(R.id.tvDistance)
            var ivStatus = itemView.findViewById<ImageView>(R.id.ivStatus)
        }
    }

}
