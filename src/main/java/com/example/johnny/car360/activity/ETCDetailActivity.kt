/*
 * Shows one ETC record that arrives in the launching intent as a serialized ETCBean under the key
 * "data". The screen sets a title from the license, a count of points and a vertical list. Row 0
 * of the list is a summary cell with the date, car type, price, three discounts and the total.
 * Each later row shows points[position - 1]: its segment, time, mileage and a fee worked out as
 * mileage times a rate chosen by car type. Whether the screen stays on follows the shared flag
 * src_carlist.sleepLock, which is applied once at the end of onCreate.
 */
package com.example.johnny.car360.activity

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.example.johnny.car360.ETCBean
import com.example.johnny.car360.R
import com.example.johnny.car360.src_carlist

class ETCDetailActivity : AppCompatActivity() {

    /**
     * If src_carlist.sleepLock is false, this clears FLAG_KEEP_SCREEN_ON so the screen may sleep;
     * if it is true, it adds the flag. The flag is only read when this runs, so a later change has
     * no effect until this is called again.
     */
    fun sleepStatus() {
        if (!src_carlist.sleepLock) {
            Log.e("", "  螢幕 休眠")
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)   //取消電量消耗高
        } else {
            Log.e("", "  螢幕亮")
            this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) //電量消耗高
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_etcdetail)


        (findViewById(R.id.imgBack) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })




        // The cast throws if the extra is missing or is not an ETCBean, and onCreate stops there.
        val data = this.intent.getSerializableExtra("data") as ETCBean

        (findViewById(R.id.tvTitle) as TextView).text = data.license
        (findViewById(R.id.tvCount) as TextView).text = "筆數:" + data.points.size


        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        (findViewById(R.id.recyclerView) as RecyclerView).layoutManager = linearLayoutManager
        (findViewById(R.id.recyclerView) as RecyclerView).adapter = MyAdapter(data)



        sleepStatus()
    }

    inner class MyAdapter(internal var data: ETCBean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


        /**
         * View type 1 inflates cell_etc with MyViewHolder2; any other type inflates
         * cell_etc_detail with MyViewHolder. The views are inflated without a parent, so their
         * layout params are set here to full width and wrapped height.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var view = LayoutInflater.from(this@ETCDetailActivity).inflate(R.layout.cell_etc_detail, null)
            if (viewType == 1)
                view = LayoutInflater.from(this@ETCDetailActivity).inflate(R.layout.cell_etc, null)
            val lp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            view.layoutParams = lp
            var holder: RecyclerView.ViewHolder? = null
            if (viewType == 1)
                holder = this.MyViewHolder2(view)
            else
                holder = this.MyViewHolder(view)
            return holder!!
        }

        override fun getItemCount(): Int {
            // One extra row is added for the summary, so 3 points give 4 rows, and an empty points
            // list still shows the summary.
            return data.points.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            return if (position == 0) 1 else 0
        }


        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            if (position == 0) {
                val myHolder = holder as MyViewHolder2

                myHolder.tvDetail.text = ""
                // The detail text is emptied and set to 10dp tall as a spacer; at density 2.0 that
                // is 20 px.
                myHolder.tvDetail.height = convertDpToPixel(10f, this@ETCDetailActivity).toInt()

                myHolder.tvLicense.visibility = View.GONE
                // Keeps only the text before the first "T", so "2018-05-01T10:00" shows as
                // "2018-05-01"; a date with no "T" shows whole.
                myHolder.tvTime.text = data.date.split("T")[0]
                myHolder.tvCarType.text = data.getCarTypeString()
                myHolder.tvPrice.text = data.getPrice().toString()
                myHolder.tvOfferDiscount.text = "-"+ data.getOfferDiscount()
                myHolder.tvLongDistanceDiscount.text = "-"+ data.getLongDistanceDiscount()
                myHolder.tvDistanceDiscount.text = "-"+ data.getDistanceDiscount()
                myHolder.tvTotal.text = data.getTotal().toString()
            } else {
                // The index is shifted by one because row 0 is the summary.
                val point = data.points[position - 1]
                val myHolder = holder as MyViewHolder
                myHolder.textView1.text = point.startName + " ~ " + point.endName + " " + point.getDirectionStr()
                myHolder.textView2.text = point.time.replace("T", " ")

                // Rate starts at 1.5 and is then set per car type: SMALL 1.2, LARGE 1.5, LINKED
                // 1.8; any other type keeps 1.5.
                var rate = 1.5
                if (data.carType == ETCBean.CarType.SMALL) {
                    rate = 1.2
                }
                if (data.carType == ETCBean.CarType.LARGE) {
                    rate = 1.5
                }
                if (data.carType == ETCBean.CarType.LINKED) {
                    rate = 1.8
                }
                // Formats to two decimals in the default locale, so 10.0 km on a SMALL car gives
                // "12.00".
                val price = String.format("%.2f", point.etcMilage * rate)

                myHolder.textView3.text = "行駛里程:" + point.etcMilage + "km  通行費:" + price + " 元"
            }
        }

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var textView1: TextView
            var textView2: TextView
            var textView3: TextView

            init {
                textView1 = itemView.findViewById(R.id.textView1)
                textView2 = itemView.findViewById(R.id.textView2)
                textView3 = itemView.findViewById(R.id.textView3)
            }
        }


        inner class MyViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvLicense: TextView
            var tvTime: TextView
            var tvDetail: TextView
            var tvCarType: TextView
            var tvPrice: TextView
            var tvOfferDiscount: TextView
            var tvLongDistanceDiscount: TextView
            var tvDistanceDiscount: TextView
            var tvTotal: TextView


            init {
                tvLicense = itemView.findViewById(R.id.tvLicense)
                tvTime = itemView.findViewById(R.id.tvTime)
                tvDetail = itemView.findViewById(R.id.tvDetail)
                tvCarType = itemView.findViewById(R.id.tvCarType)
                tvPrice = itemView.findViewById(R.id.tvPrice)
                tvOfferDiscount = itemView.findViewById(R.id.tvOfferDiscount)
                tvLongDistanceDiscount = itemView.findViewById(R.id.tvLongDistanceDiscount)
                tvDistanceDiscount = itemView.findViewById(R.id.tvDistanceDiscount)
                tvTotal = itemView.findViewById(R.id.tvTotal)
            }
        }

    }



    /**
     * Multiplies dp by the screen density, so 10dp at density 3.0 is 30 px; convertPixelToDp
     * divides by the same factor.
     */
    fun convertDpToPixel(dp: Float, context: Context): Float {
        val density = getDensity(context)
        return dp * density
    }

    fun convertPixelToDp(px: Float, context: Context): Float {
        val density = getDensity(context)
        return px / density
    }

    fun getDensity(context: Context): Float {
        val displayMetrics = context.resources.displayMetrics
        return displayMetrics.density
    }

}
