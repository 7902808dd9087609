/*
 * Shows a vertical, scrollable list of ETC charge records for vehicles, built in onCreate from
 * sample ETCBean objects that are fixed in the code. Each row shows the bean's license, date and
 * car type, and the price, discounts and total that the bean computes itself. Tapping a row's
 * detail text serializes that bean into an Intent and opens ETCDetailActivity. The title above the
 * list depends on how many beans there are.
 */
package com.example.johnny.car360.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.example.johnny.car360.ETCBean
import com.example.johnny.car360.R

class ETCActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_etc)
        (findViewById(R.id.imgBack) as ImageView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }

        })
        // A RecyclerView draws nothing until it has a layout manager, so this one is attached
        // before the adapter is set.
        var linearLayoutManager: LinearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        (findViewById(R.id.recyclerView) as RecyclerView).setLayoutManager(linearLayoutManager)
        // There are nine identical segments except for the time and amount fields: six use 7.3 and
        // the last three use 90.3.
        var points: ArrayList<ETCBean.ETCPoint> = ArrayList<ETCBean.ETCPoint>();
        points.add(ETCBean.ETCPoint("國三後龍", "國三大山", "北上", "2018/04/02 14:50:00", 7.3));
        points.add(ETCBean.ETCPoint("國三後龍", "國三大山", "北上", "2018/04/02 14:50:00", 7.3));
        points.add(ETCBean.ETCPoint("國三後龍", "國三大山", "北上", "2018/04/02 14:50:00", 7.3));
        points.add(ETCBean.ETCPoint("國三後龍", "國三大山", "北上", "2018/04/02 14:50:00", 7.3));
        points.add(ETCBean.ETCPoint("國三後龍", "國三大山", "北上", "2018/04/02 14:50:00", 7.3));
        points.add(ETCBean.ETCPoint("國三後龍", "國三大山", "北上", "2018/04/02 14:50:01", 7.3));
        points.add(ETCBean.ETCPoint("國三後龍", "國三大山", "北上", "2018/04/02 14:50:01", 90.3));
        points.add(ETCBean.ETCPoint("國三後龍", "國三大山", "北上", "2018/04/02 14:50:01", 90.3));
        points.add(ETCBean.ETCPoint("國三後龍", "國三大山", "北上", "2018/04/02 14:50:01", 90.3));
        var list: ArrayList<ETCBean> = ArrayList<ETCBean>()
        // All four beans share the same points instance, so changing one bean's points list changes
        // it for every bean.
        list.add(ETCBean("1111", "1111", ETCBean.CarType.LARGE, 0, "",points))
        list.add(ETCBean("1111", "1111", ETCBean.CarType.LARGE, 0, "",points))
        list.add(ETCBean("1111", "1111", ETCBean.CarType.LARGE, 0, "",points))
        list.add(ETCBean("1111", "1111", ETCBean.CarType.LARGE, 0, "",points))
        (findViewById(R.id.recyclerView) as RecyclerView).setAdapter(MyAdapter(list))
        // The adapter is set before this check, so an empty list still gets an adapter that
        // reports zero rows. With the four beans above, the last branch runs.
        if (list.size == 0) {
            Toast.makeText(this, "查無資料", Toast.LENGTH_LONG).show()
        } else if (list.size == 1) {
            (findViewById(R.id.tvTitle) as TextView).setText(list.get(0).license)
        } else {
            (findViewById(R.id.tvTitle) as TextView).setText("全部車輛")
        }
    }

    /**
     * Being inner lets the adapter reach this@ETCActivity to inflate rows and start activities. It
     * keeps the list it is given and reads from it on every bind and count.
     */
    inner class MyAdapter(internal var list: ArrayList<ETCBean>) :
        RecyclerView.Adapter<MyAdapter.MyViewHolder>() {


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            // Inflating with a null parent drops the root layout params from the XML, so the next
            // line sets full width and content height.
            var view = LayoutInflater.from(this@ETCActivity).inflate(R.layout.cell_etc, null)
            var lp: RecyclerView.LayoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            view.setLayoutParams(lp)
            var myViewHolder: MyViewHolder = MyViewHolder(view)
            return myViewHolder
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // A recycled holder gets a new listener on every bind, replacing the one from its
            // earlier row. The listener keeps the position that was bound.
            holder.tvDetail.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    var intent = Intent(this@ETCActivity, ETCDetailActivity::class.java)
                    var bundle = Bundle()
                    // putSerializable needs ETCBean to be Serializable. The detail screen receives
                    // the bean under the key "data".
                    bundle.putSerializable("data", list.get(position))
                    intent.putExtras(bundle)
                    this@ETCActivity.startActivity(intent)
                }

            })
            holder.tvLicense.setText(list[position].license)
            holder.tvTime.setText(list[position].date)
            holder.tvCarType.setText(list[position].getCarTypeString())
            holder.tvPrice.setText(list[position].getPrice().toString())
            // The minus sign is added as text in front of the value. For example, a discount of
            // 5.0 is shown as "-5.0".
            holder.tvOfferDiscount.setText("-"+list[position].getOfferDiscount().toString())
            holder.tvLongDistanceDiscount.setText("-"+list[position].getLongDistanceDiscount().toString())
            holder.tvDistanceDiscount.setText("-"+list[position].getDistanceDiscount().toString())
            holder.tvTotal.setText(list[position].getTotal().toString())
        }

        /**
         * Each TextView is looked up once, when the holder is created, so binding only sets text
         * on views it already has.
         */
        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var tvLicense = itemView.findViewById<TextView>(R.id.tvLicense)
            var tvTime = itemView.findViewById<TextView>(R.id.tvTime)
            var tvDetail = itemView.findViewById<TextView>(R.id.tvDetail)
            var tvCarType = itemView.findViewById<TextView>(R.id.tvCarType)
            var tvPrice = itemView.findViewById<TextView>(R.id.tvPrice)
            var tvOfferDiscount = itemView.findViewById<TextView>(R.id.tvOfferDiscount)
            var tvLongDistanceDiscount = itemView.findViewById<TextView>(R.id.tvLongDistanceDiscount)
            var tvDistanceDiscount = itemView.findViewById<TextView>(R.id.tvDistanceDiscount)
            var tvTotal = itemView.findViewById<TextView>(R.id.tvTotal)
        }

    }


}
