/*
 * Shows per-car driving summaries for one chosen date, either for a page of four cars from
 * src_carlist.carInfoList or for a single car picked in a dialog. onCreate loads the screen-sleep
 * preference, wires the views and runs a SOAP login check on a worker thread. If the check
 * succeeds, getData posts the date, IMEIs and plates to a REST endpoint with OkHttp, decodes the
 * JSON array into CarStatusBean items with Gson, and setData shows them through MyAdapter. The
 * state these methods share is page, totalPage, carIMEI and tvCar's text, which decides which mode
 * is active. The date picker, page spinner, arrow buttons and car dialog all lead back to getData
 * on a new thread.
 */
package com.example.johnny.car360.activity

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView
import android.widget.Toast

import com.example.johnny.car360.R
import com.example.johnny.car360.CarInfoBean
import com.example.johnny.car360.CarStatusBean
import com.example.johnny.car360.CarStatusDetailActivity
import com.example.johnny.car360.ScheduleView
import com.example.johnny.car360.src_carlist

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_car_status.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapPrimitive
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class CarStatusActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the car-picker dialog built by selectCar; the select-all label and CarAdapter row
     * clicks dismiss it with !!, so those paths depend on selectCar having run first.
     */
    var alertDialog : AlertDialog? = null
    /**
     * Zero-based index of the current four-car page, kept equal to spPage's selected position;
     * getData reads it to choose the slice of carInfoList to request.
     */
    var page = 0 // page 從0開始
    /**
     * Set in initView to the ceiling of list size divided by count; ivNext uses it as the upper
     * bound for page.
     */
    var totalPage = 0
    val count = 4 // 一頁幾輛車
    /**
     * IMEI of the car chosen in the dialog; getData sends it only while tvCar does not show
     * allCarStr.
     */
    var carIMEI = ""
    /**
     * tvCar's text is compared with this label in getData and setData to choose between paged
     * all-car mode and single-car mode.
     */
    val allCarStr = "全部車輛"







    /**
     * Keeps the screen on while src_carlist.sleepLock is true and clears the flag otherwise;
     * onCreate loads the flag from the "car360_Login" preferences, defaulting to true, before
     * calling this.
     */
    fun sleepStatus()
    {
        if (src_carlist.sleepLock){
            Log.e("","  螢幕亮")
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }else{
            Log.e("","  螢幕 休眠")
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }







    /**
     * Builds the car-picker dialog: a select-all row, a searchable list of cars and a search box.
     * Either choice sets tvCar, dismisses the dialog and starts getData on a new thread.
     */
    private fun selectCar() {
        val alertBuilder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.alert_view_choose_car, null)
        val tvSelectAll = view.findViewById<TextView>(R.id.tvSelectAll)
        tvSelectAll.visibility = View.VISIBLE
        tvSelectAll.setOnClickListener {
            // Putting allCarStr back into tvCar switches getData to paged mode, using whatever
            // page is current.
            tvCar.text = allCarStr
            alertDialog!!.dismiss()
            Thread {
                getData()
            }.start()
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        // The adapter gets a copy, so filtering can replace the adapter's own list without
        // changing the shared src_carlist.carInfoList.
        val myAdapter = CarAdapter( ArrayList(src_carlist.carInfoList))
        recyclerView.adapter = myAdapter

        val searchView = view.findViewById<SearchView>(R.id.searchView)
        searchView.setIconifiedByDefault(false)
        searchView.isFocusable = false
        searchView.setOnQueryTextListener(object:SearchView.OnQueryTextListener{
            override fun onQueryTextChange(newText: String): Boolean {
                // Each keystroke refilters by license; clearing the text restores the full
                // snapshot in performFiltering.
                myAdapter.filter.filter(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Returning false leaves submit to the default handling, since filtering has
                // already happened while typing.
                return false
            }
        })


        alertBuilder.setView(view)
        // The dialog is stored in the field before it is shown so that the row and select-all
        // listeners can dismiss it later.
        alertDialog = alertBuilder.create()
        alertDialog!!.show()
    }

    /**
     * sleepLock must be read from preferences before sleepStatus applies it. initView fills tvDate
     * with today's date, and the login check later passes that date to the first getData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_status)
        val mPrefs = getSharedPreferences("car360_Login", Context.MODE_PRIVATE)
        src_carlist.sleepLock = mPrefs.getBoolean("sleep", true)
        Log.e("", " 休眠模式  的狀態 :=========================== ${src_carlist.sleepLock}")
        println("onCreat123")
        initView()
        WebSer_selLogin()
        sleepStatus()
    }

    private fun initView() {
        val bottomNavigationView = findViewById(R.id.navigationView01) as BottomNavigationView
        bottomNavigationView.setOnNavigationItemSelectedListener(this)
        // Marks the third bottom-navigation item as the current screen.
        bottomNavigationView.menu.getItem(2).isChecked = true
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager

        tvDate.setOnClickListener(clickListener)
        ivNext.setOnClickListener(clickListener)
        ivPrevious.setOnClickListener(clickListener)
        tvCar.setOnClickListener(clickListener)
        val myFormat = "yyyy/MM/dd"
        val sdf = SimpleDateFormat(myFormat, Locale.TAIWAN)
        // Today's date as yyyy/MM/dd; getData sends this text unchanged as sDateTime.
        tvDate.text = sdf.format(Date())

        // The pager is set up only when cars exist; with an empty list the spinner gets no adapter
        // and no listener.
        if (src_carlist.carInfoList.size != 0){ //不等於0
            val list_of_items = ArrayList<String>()
            // Ceiling division: 9 cars with count 4 gives 9 % 4 = 1, so 9/4 + 1 = 3 pages; 8 cars
            // gives exactly 2.
            if (src_carlist.carInfoList.size % count == 0){
                totalPage = src_carlist.carInfoList.size/count
            } else{
                totalPage = src_carlist.carInfoList.size/count + 1
            }
            // Spinner labels are 1-based page numbers, while the selected position is the
            // zero-based page.
            for (p in 1..totalPage) {
                list_of_items.add(p.toString())
            }

            val arrayAdapter= ArrayAdapter<String>(this, R.layout.spinner_car_status, list_of_items)
            spPage!!.adapter = arrayAdapter
            spPage.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View, pos: Int, id: Long) {
                    // The arrow buttons only change page and call setSelection; the fetch for the
                    // new page comes from this listener.
                    page = pos
                    // getData runs on its own thread, and its view changes go through
                    // runOnUiThread.
                    Thread {
                        getData()
                    }.start()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }
            }
            layoutLoadingBg.setOnClickListener {
                // consumes clicks so the views under the loading overlay can't be touched
            }
        }
    }
    /**
     * Sends a JSON POST with a fixed date and IMEI over HttpURLConnection and collects the reply
     * into a local StringBuilder that is not returned.
     */
    private fun getData2() {


        var conn: HttpURLConnection? = null
        val response = StringBuilder()
        try {

            val url = URL("http://203.0.113.10:9999/WebService1.asmx/TTTT")
            //利用URL類別的openConnection()建立連線物件
            conn = url.openConnection() as HttpURLConnection
            // The body is the params map turned into a JSON object by getJSONString and written as
            // bytes.
            conn.setRequestProperty("Content-Type","application/json; charset=UTF-8")
            conn.setRequestProperty("Accept", "application/json")
            conn.requestMethod = "POST"
            // 10-second connect and read timeouts; any exception is printed, and the finally block
            // disconnects either way.
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            conn.doInput = true
            conn.doOutput = true
            conn.useCaches = false
            val os = conn.outputStream
            val writer = DataOutputStream(os)
            val params = HashMap<String, String>()
            params["sDateTime"] = "2018/01/24 00:00:00"
            params["IMEI"] = "000067"
            val str = getJSONString(params)
            writer.writeBytes(str)
            writer.flush()
            writer.close()
            os.close()

            val input = conn.inputStream
            val reader = BufferedReader(InputStreamReader(input))

            var line = ""
            while ((reader.readLine()).contains(line)) {
                response.append(line)
                response.append('\r')
            }
        }catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        } finally {
            if (conn != null) {
                conn.disconnect()
            }
        }


    }

    /**
     * Called from the OkHttp callback thread. It moves to the UI thread, shows the page controls
     * only in all-car mode, and replaces the list with a new MyAdapter.
     */
    fun setData(list : ArrayList<CarStatusBean>){
        runOnUiThread {
            if (tvCar.text.equals(allCarStr))
                pageVisible()
            else
                pageINVisible()

            recyclerView.adapter = MyAdapter(list)
        }
    }

    /**
     * Callers start this on a new Thread; the HTTP call is made asynchronous with enqueue. In
     * all-car mode the current page's IMEIs and plates are joined with commas, and in single-car
     * mode carIMEI and tvCar's text are used. Every path shown here hides the loading overlay once
     * it is done.
     */
    fun getData() {
        println("getData")
        startLoading()
        var IMEIsstr = ""
        var carNUmStr = ""
        if (tvCar.text.equals(allCarStr)) {
            println("getData1")
            val IMEIs = StringBuilder()
            val carNums = StringBuilder()
            // Last index of the page's slot range; for page 1 the loop covers indices 4..7.
            var pageLastIndex = (page + 1) * count - 1

            for (i in page * count..pageLastIndex) {
                // The last page can be short: with 9 cars, page 2 appends index 8 and breaks at 9.
                if (i >= src_carlist.carInfoList.size)
                    break

                IMEIs.append(src_carlist.carInfoList[i].IMEI)
                carNums.append(src_carlist.carInfoList[i].license)

                // No comma after the last slot of the page or the last car in the list. Page 0 of
                // 9 gives "a,b,c,d", and page 2 gives one IMEI with no trailing comma.
                if (i != (page + 1) * count - 1 && i != src_carlist.carInfoList.size - 1) {
                    IMEIs.append(",")
                    carNums.append(",")
                }

            }
            IMEIsstr = IMEIs.toString()
            carNUmStr = carNums.toString()
            // An empty string means the page lies past the end of the list, so the no-data view is
            // shown and no request is sent.
            if (TextUtils.isEmpty(IMEIsstr)) {
                stopLoading()
                runOnUiThread {
                    tvNoData.visibility = View.VISIBLE
                    recyclerView.visibility = View.INVISIBLE
                }
                return
            }
            println("IMEIsstr = $IMEIsstr")
            println("carNUmStr = $carNUmStr")


        }else{
            println("getData2")
            // Single-car mode: the IMEI comes from the dialog and the plate comes from tvCar's
            // text.
            IMEIsstr = carIMEI
            carNUmStr = tvCar.text.toString()
        }

        // OkHttp runs these methods on its own thread, so every view change inside them is posted
        // with runOnUiThread.
        val callback1 = object : Callback {

            override fun onFailure(call: Call, e: IOException) {
                println("getData3")
                stopLoading()
                runOnUiThread {
                    tvNoData.visibility = View.VISIBLE
                    recyclerView.visibility = View.INVISIBLE
                }
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                println("getData4")
                val list = ArrayList<CarStatusBean>()
                val data = response.body()!!.string()
                println("data = $data")
                try {
                    // The body must be a JSON array; each element is turned back into a string and
                    // decoded by Gson into a CarStatusBean. A body that is not an array goes to
                    // the JSONException branch.
                    val jsonArray = JSONArray(data)
                    for (i in 0..(jsonArray.length()-1)) {
                        val item = Gson().fromJson(jsonArray.get(i).toString(), CarStatusBean::class.java)
                        list.add(item)
                        println("$i = ${item.IMEI}")
                    }

                    // An empty array gets the same no-data view as a failed request.
                    if (list.size == 0) {
                        runOnUiThread {
                            tvNoData.visibility = View.VISIBLE
                            recyclerView.visibility = View.INVISIBLE
                        }

                        stopLoading()
                        return
                    }
                    // setData posts the adapter swap first; the visibility change below is posted
                    // after it, so both run in that order on the UI thread.
                    setData(list)
                } catch (e: JSONException) {
                    println("getData5")
                    runOnUiThread {
                        tvNoData.visibility = View.VISIBLE
                        recyclerView.visibility = View.INVISIBLE
                    }
                    e.printStackTrace()
                    stopLoading()
                    return
                }
                runOnUiThread {
                    tvNoData.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                }
                stopLoading()
                println("getData6")
            }
        }

        // All parameters go in the query string, built from tvDate, IMEIsstr and carNUmStr; the
        // POST body is an empty form.
        val formBody = FormBody.Builder().build()
        // Short 5-second connect timeout, with 60 seconds allowed for writing and reading.
        val client = OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build()
        val request = Request.Builder()
                .url("http://203.0.113.11:10002/api/car360_repostlog/?sDateTime=${tvDate.text}&IMEI=$IMEIsstr&CarNum=$carNUmStr")
                .post(formBody)
                .addHeader("Accept", "application/json")
                .build()

        val call = client.newCall(request)
        call.enqueue(callback1)
    }

    /**
     * Multiplies dp by the screen density: 40 dp at density 2.0 gives 80 px. MyAdapter uses it for
     * the schedule strip's height.
     */
    fun convertDpToPixel(dp: Float): Float {
        val metrics = resources.displayMetrics
        return metrics.density * dp
    }


    /**
     * Each handled item opens its screen and finishes this one; other ids do nothing. Returning
     * false means the tapped item is not shown as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item1 -> {
                val intentCarList = Intent(this, src_carlist::class.java)
                startActivity(intentCarList)
                finish()
            }
            R.id.item3 -> {
                val intentAll = Intent(this, src_MapsActivity_AllCar::class.java)
                startActivity(intentAll)
                finish()
            }
            R.id.item6 -> {
                startActivity(Intent(this, ReportTypeSelectActivity::class.java))
                finish()
            }
            R.id.item5 -> {
                val intentSetting = Intent(this,src_Setting::class.java)
                startActivity(intentSetting)
                finish()
            }
        }
        return false
    }

    /**
     * Builds a flat JSON object from the map, for example {"IMEI":"x"}. A put that throws is
     * printed and that key is skipped; key order follows the map's iteration order.
     */
    fun getJSONString(params: Map<String, String>): String {
        val json = JSONObject()
        val keys = params.keys

        for (key in keys) {
            try {
                json.put(key, params[key])
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }

        }
        return json.toString()
    }

    /**
     * Posts to the UI thread, so worker threads can call it; while visible, layoutLoadingBg takes
     * the clicks meant for the views beneath it.
     */
    private fun startLoading() {
        runOnUiThread {
            progressBar.visibility = View.VISIBLE
            layoutLoadingBg.visibility = View.VISIBLE
        }
    }

    fun stopLoading() {
        runOnUiThread {
            progressBar.visibility = View.GONE
            layoutLoadingBg.visibility = View.GONE
        }
    }

    /**
     * Shows the pager controls used in all-car mode.
     */
    private fun pageVisible() {
        runOnUiThread {
            ivPrevious.visibility = View.VISIBLE
            spPage.visibility = View.VISIBLE
            ivNext.visibility = View.VISIBLE
        }
    }

    /**
     * INVISIBLE rather than GONE, so the controls keep their space in the layout while single-car
     * mode hides them.
     */
    private fun pageINVisible() {
        runOnUiThread {
            ivPrevious.visibility = View.INVISIBLE
            spPage.visibility = View.INVISIBLE
            ivNext.visibility = View.INVISIBLE
        }
    }


    /**
     * On a worker thread, calls the car360_Login2 SOAP 1.2 method with the stored user, pwd and
     * Team. An "OK" reply starts getData; any other reply shows a toast and opens src_Setting,
     * finishing this screen. An exception gives a network-error toast.
     */
    private fun WebSer_selLogin() {

        Thread {
            val NAMESPACE = "http://tempuri.org/"
            val URL = "http://203.0.113.11:9997"
            val SOAP_ACTION = NAMESPACE + "car360_Login2"

            val METHOD_NAME = "car360_Login2"
            try {

                val request = SoapObject(NAMESPACE, METHOD_NAME)
                request.addProperty("user", src_carlist.login_user)
                request.addProperty("pwd", src_carlist.login_pwd)
                request.addProperty("Team", src_carlist.login_team)
                val envelope = SoapSerializationEnvelope(SoapEnvelope.VER12)
                // The dotNet flag makes ksoap2 serialize the request in the form .NET web services
                // expect.
                envelope.dotNet = true

                envelope.setOutputSoapObject(request)

                val httpTransport1 = HttpTransportSE(URL)
                //回應
                httpTransport1.call(SOAP_ACTION, envelope)
                val response = envelope.response
                // The response is cast to SoapPrimitive, and the trim removes leading and trailing
                // spaces and control characters before the comparison.
                val getStr = (response as SoapPrimitive).toString().trim { it <= ' ' }
                runOnUiThread {
                    if (getStr == "OK") {
                        // This block already runs on the UI thread, so getData is handed to a new
                        // thread.
                        Thread {
                            getData()
                        }.start()
                    } else {
                        runOnUiThread {
                            Toast.makeText(this, "登入失敗", Toast.LENGTH_SHORT).show()
                            val intent = Intent(this, src_Setting::class.java)
                            startActivity(intent)
                            finish()
                        }
                    }

                }


            } catch (e: Exception) {
                e.printStackTrace()
                runOnUiThread { Toast.makeText(this, "網路錯誤", Toast.LENGTH_SHORT).show() }
            }
        }.start()

    }

    /**
     * Lists cars in the picker dialog. list is what is shown now, possibly filtered, and
     * originalitem is the full snapshot taken at the first filter call.
     */
    inner class CarAdapter(list : java.util.ArrayList<CarInfoBean>) : RecyclerView.Adapter<CarAdapter.MyViewHolder>(), Filterable {

        /**
         * Null until the first filter call, then the full car list, so each search filters the
         * complete set rather than the previous result.
         */
        var originalitem : List<CarInfoBean>? = null
        internal var list : java.util.ArrayList<CarInfoBean>? = list

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var img = itemView.findViewById<ImageView>(R.id.imageView1)
            var text1 = itemView.findViewById<TextView>(R.id.textView1)
            var text2 = itemView.findViewById<TextView>(R.id.textView2)
            var text3 = itemView.findViewById<TextView>(R.id.textView3)
            var text4 = itemView.findViewById<TextView>(R.id.textView4)
            var allBtn = itemView.findViewById<LinearLayout>(R.id.txtBtn_all)
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(this@CarStatusActivity).inflate(R.layout.layout_adpterview, null)
            return MyViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list!!.size
        }

        override fun onBindViewHolder(holder: MyViewHolder?, position: Int) {

            // The row's button area is hidden in this dialog.
            holder!!.allBtn.visibility = View.GONE

            val item = list!![position]

            var pic = R.mipmap.ic_car01
            // The first matching test picks the icon, and ic_car01 stays when none match. Two
            // tests use substring(0, 2), so status must have at least two characters.
            if (item.status.substring(0, 2) == "怠速") {
                pic = R.mipmap.ic_car11
            } else if (item.status == "超速") {
                pic = R.mipmap.ic_car21
            } else if (item.status.substring(0, 2) == "熄火") {
                pic = R.mipmap.ic_car31
            } else if (item.status.contains("停車")) {
                pic = R.mipmap.ic_car51
            }
            holder.img.setImageResource(pic)
            holder.text1.text = "${item.license} ${item.time}"
            // Voltage and signal are added only when they are not empty, and the driver only when
            // it is not "".
            var all = "車速:${item.speed}" +
                    "${if (TextUtils.isEmpty(item.voltage))"" else " 電壓:${item.voltage}"}" +
                    " 狀態:${item.status}" +
                    "${if (TextUtils.isEmpty(item.signal))"" else " 訊號:${item.signal}"}"
            if (item.driver != "") {
                all += " 司機:${item.driver}"
            }

            holder.text2.text = all

            // An empty address or a bare ";" shows the fallback text.
            holder.text3.text = if(item.addr == "" || item.addr == ";") {
                "查無地址"
            } else {
                item.addr
            }

            // A satellitesCount of "-1" leaves the satellite part out.
            all = "接收時間:${item.receivingTimes}${if (item.satellitesCount == "-1") "" else " 衛星數:${item.satellitesCount}"}"
            holder.text4.text = all

            // Picking a row puts its plate in tvCar, which switches getData to single-car mode,
            // and stores its IMEI before dismissing the dialog and fetching.
            holder.itemView.setOnClickListener {
                tvCar.text = item.license
                alertDialog!!.dismiss()
                carIMEI = item.IMEI
                Thread {
                    getData()
                }.start()
            }
        }

        override fun getFilter(): Filter {
            return object : Filter(){
                override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                    val searchKey = constraint!!.toString()
                    val filterResults = FilterResults()
                    if (originalitem == null)
                    {
                        originalitem = ArrayList(list!!)
                    }
                    if (searchKey.isNotEmpty())
                    {
                        val filteredItem = ArrayList<CarInfoBean>()
                        for (i in 0 until originalitem!!.size) {
                            // A car matches when the first space-separated word of its toString()
                            // contains the query, case-sensitively: a first word of "ABC-123"
                            // matches "12".
                            val carText : String = originalitem!![i].toString()
                            val carWords = carText.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            val license = carWords[0]
                            if(license.contains(searchKey))
                                filteredItem.add(originalitem!![i])
                        }
                        filterResults.count = filteredItem.size
                        filterResults.values = filteredItem
                    }
                    else
                    {
                        // An empty query returns a fresh copy of the full snapshot.
                        val list = ArrayList(originalitem!!)
                        filterResults.values = list
                        filterResults.count = list.size
                    }
                    return filterResults
                }

                override fun publishResults(constraint: CharSequence, results: FilterResults) {
                    // Replaces the shown list with the filter result and redraws every row.
                    list = results.values as ArrayList<CarInfoBean>
                    notifyDataSetChanged()
                }

            }
        }
    }

    /**
     * Shows one status card per CarStatusBean returned by getData; its arrow opens the detail
     * screen for that car.
     */
    inner class MyAdapter(list: java.util.ArrayList<CarStatusBean>) : RecyclerView.Adapter<MyAdapter.MyViewHolder>() {

        internal var list: java.util.ArrayList<CarStatusBean>? = list

        inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvIMEI = itemView.findViewById<TextView>(R.id.tvIMEI)

            val layoutSchedule = itemView.findViewById<RelativeLayout>(R.id.layoutSchedule)
            val ivNext = itemView.findViewById<ImageView>(R.id.ivNext)

            val tvStartTime = itemView.findViewById<TextView>(R.id.tvStartTime)
            val tvEndTime = itemView.findViewById<TextView>(R.id.tvEndTime)
            val tvUseCarTime = itemView.findViewById<TextView>(R.id.tvUseCarTime)
            val tvDriveTime = itemView.findViewById<TextView>(R.id.tvDriveTime)
            val tvIdle = itemView.findViewById<TextView>(R.id.tvIdle)
            val tvSpeeding = itemView.findViewById<TextView>(R.id.tvSpeeding)
            val tvStalled = itemView.findViewById<TextView>(R.id.tvStalled)

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = LayoutInflater.from(this@CarStatusActivity)
                    .inflate(R.layout.cell_car_status, null)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // Shows carNum, or the IMEI when carNum is empty.
            holder.tvIMEI.text =  if (TextUtils.isEmpty(list!![position].carNum)) list!![position].IMEI else list!![position].carNum

            holder.tvStartTime.text = list!![position].startTime
            holder.tvEndTime.text = list!![position].endTime
            holder.tvUseCarTime.text = list!![position].useCarTime
            holder.tvDriveTime.text = list!![position].TotalTimeDriving
            holder.tvIdle.text = list!![position].TotalTimeIdle
            holder.tvSpeeding.text = list!![position].TotalTimeSpeeding
            holder.tvStalled.text = list!![position].TotalTimeStalled

            // The schedule strip is 40 dp high, fills the width and is centered vertically in
            // layoutSchedule.
            val viewHeight = convertDpToPixel(40f).toInt()
            val recParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, viewHeight)
            recParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)

            // The catch covers only ParseException.
            try {



                val arrayReportLog = list!![position].arrayReportLog!!

                var scheduleView = ScheduleView(this@CarStatusActivity,arrayReportLog)

                // Rows are recycled, so the old strip must be removed first; otherwise a reused
                // row would stack strips from earlier positions.
                holder.layoutSchedule.removeAllViews()
                holder.layoutSchedule.addView(scheduleView,recParams)

                // An empty report log gives a toast. Otherwise the whole bean is serialized with
                // Gson and passed as the "data" extra to CarStatusDetailActivity.
                holder.ivNext.setOnClickListener {
                    if (list!![position].arrayReportLog!!.size == 0){
                        Toast.makeText(this@CarStatusActivity, "無資料", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }

                    val gson = Gson()
                    val jsonStr = gson.toJson(list!![position])
                    val intent = Intent(this@CarStatusActivity, CarStatusDetailActivity::class.java)
                    intent.putExtra("data", jsonStr)
                    startActivity(intent)

                }
            }catch (e : ParseException ){
                e.printStackTrace()
            }

        }

        override fun getItemCount(): Int {
            return list!!.size
        }

    }

    /**
     * DatePicker months are zero-based, hence +1, and the text is not zero-padded (2018/1/5),
     * unlike the yyyy/MM/dd text from initView. A new date resets to the first page and fetches.
     */
    internal var dateSetListener: DatePickerDialog.OnDateSetListener = DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->
        tvDate!!.text = "$year/${month + 1}/$dayOfMonth"
        page = 0
        spPage.setSelection(page)
        Thread {
            getData()
        }.start()
    }

    internal var clickListener: View.OnClickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.tvDate -> {
                val date = Date()
                // The Date getters count the year from 1900 and the month from 0. maxDate is set
                // to now, so future dates cannot be picked.
                val datePickerDialog = DatePickerDialog(this@CarStatusActivity, dateSetListener, date.year + 1900, date.month, date.date)
                datePickerDialog.datePicker.maxDate = date.time
                datePickerDialog.show()
            }
            R.id.tvCar -> {
                selectCar()
            }
            R.id.ivPrevious -> {
                // Keeps page within 0..totalPage-1; the spinner's listener then fetches the new
                // page.
                if(page != 0) {
                    page--
                    spPage.setSelection(page)
                }
            }
            R.id.ivNext -> {
                if (page != totalPage - 1) {
                    page++
                    spPage.setSelection(page)
                }
            }
        }
    }
}
