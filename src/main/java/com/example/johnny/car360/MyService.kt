/*
 * Keeps a WebSocket connection to a vehicle-tracking server open and turns its messages into
 * cached car updates and notifications. onStartCommand starts one background loop. Every two
 * seconds it reconnects when the socket is marked closed, and it re-sends the sign-up when
 * isChangeUser is raised. The listener's onOpen sends the sign-up and stores the socket. onMessage
 * sends anti-theft texts to noticeLock, and applies JSON updates to src_carlist.carInfoList before
 * calling notice. Both notifying methods read the "car360_Login" preferences and build a per-IMEI
 * notification ID with the string helpers at the end.
 */
package com.example.johnny.car360

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.support.v7.app.NotificationCompat
import android.util.Log

import java.util.Date
import java.util.regex.Matcher
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import org.json.JSONArray
import org.json.JSONObject

class MyService : Service() {

    /**
     * Worker thread started by onStartCommand; its isAlive check keeps repeated start commands
     * from starting a second loop.
     */
    internal var th: Thread? = null
    /**
     * Thread started by testTimer; the same isAlive check keeps at most one running while it is
     * alive.
     */
    var th2: Thread? = null



    /**
     * Socket the worker loop uses to re-send the sign-up. It stays null until onOpen or onMessage
     * stores it, and until then the loop skips its re-sign-up branch.
     */
    private var mWebSocket: WebSocket? = null

    /**
     * Starts a loop that only writes a log line every 60 seconds (6000 * 10 ms), forever. A call
     * made while the previous thread is still alive returns without doing anything.
     */
    fun testTimer() {
        if (null != th2 && th2?.isAlive ?: false) {
            return
        }
        th2 = Thread(Runnable {
            while (true) {
                Log.e("", " 打印 ============ 送推播 ")
                Thread.sleep(6000 * 10)
            }
        })
        th2?.start()
    }

    /**
     * Start commands may arrive many times, but the loop is created only when no earlier worker is
     * alive. START_STICKY asks Android to recreate the service after it is killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        println("MyService onStartCommand")

        if (null != th && th?.isAlive ?: false) {
        } else {


            th = Thread(Runnable {

                // The loop never exits. Each pass handles a pending user change first, then
                // reconnects if needed, then sleeps two seconds.
                while (true) {

                    println("Thread isChangeUser = " + isChangeUser)

                    // The flag is cleared after this block even when no socket exists yet. In that
                    // case the sign-up is sent by the next onOpen instead.
                    if (isChangeUser) {
                        println("======================================Thread isChangeUser")

                        if (mWebSocket != null) {
                            val mprefs =
                                getSharedPreferences("car360_Login", Context.MODE_PRIVATE)
                            var signStr = mprefs.getString(
                                "signUpValue",
                                ""
                            )

                            // The sign-up value is created once and stored, so later sign-ups
                            // reuse it. For example, a clock value of 1000 ms and a random part of
                            // 42 give 1000 * 100 + 42 = 100042.
                            if (signStr == "") {
                                signStr = (Date().time * 100 + (Math.random() * 100).toInt()).toString()
                                val editor = mprefs.edit()
                                editor.putString("signUpValue", signStr)
                                editor.commit()
                            }

                            var IMEIStr = ""

                            // 等待 IMEI 寫入後才註冊
                            while (IMEIStr == "") {
                                // Polls the preference every five seconds. This blocks the whole
                                // loop, reconnects included, until a non-empty IMEI has been
                                // stored.
                                Thread.sleep(5000)
                                IMEIStr = mprefs.getString("IMEIStr","")
                            }

                            // Message format is "SignUp&<signUpValue>&<IMEIStr>", the same one
                            // onOpen sends.
                            mWebSocket!!.send("SignUp&" + signStr + "&" + IMEIStr)

                            println("SignUp&" + signStr + "&" + IMEIStr)

                            println("Thread isChangeUser")
                        }

                        isChangeUser = false
                    }



                    // wsIsOpen only becomes false through a close or failure callback, so this
                    // starts one reconnect after each drop rather than one per pass.
                    if (!wsIsOpen) webSocketConnect()

                    Thread.sleep(2000)
                }
            })
            // The thread name is only the current time text; nothing in this class reads it.
            th!!.name = Date().toString()

            th!!.start()
        }



        return Service.START_STICKY
    }

    /**
     * Set true as soon as a connection attempt starts, so the two-second loop does not start
     * another attempt while one is pending. onClosing and onFailure set it back to false.
     */
    private var wsIsOpen = false
    /**
     * Each call creates a new client and a new socket to the fixed ws URL; the local listener
     * class below handles everything on that connection.
     */
    private fun webSocketConnect() {
        println("webSocketConnect")
        wsIsOpen = true
        val okHttpCN = OkHttpClient()

        val request = Request.Builder().url("ws://203.0.113.10:8183").build()

        class WS1 : WebSocketListener() {

            // Does the same sign-up as the worker loop: creates and stores the sign-up value if it
            // is missing, waits for the IMEI preference, then sends the message.
            override fun onOpen(webSocket: WebSocket?, response: Response?) {
                super.onOpen(webSocket, response)
                wsIsOpen = true


                val mprefs =
                    getSharedPreferences("car360_Login", Context.MODE_PRIVATE)
                var signStr = mprefs.getString(
                    "signUpValue",
                    ""
                )

                if (signStr == "") {
                    signStr = (Date().time * 100 + (Math.random() * 100).toInt()).toString()
                    val editor = mprefs.edit()
                    editor.putString("signUpValue", signStr)
                    editor.commit()
                }

                var IMEIStr = ""

                while (IMEIStr == "") {
                    Thread.sleep(5000)
                    IMEIStr = mprefs.getString("IMEIStr","")
                }

                webSocket!!.send("SignUp&" + signStr + "&" + IMEIStr)

                // The socket is stored only after the sign-up has been sent, so the worker loop
                // cannot send its own sign-up on it first.
                mWebSocket = webSocket

                println("SignUp&" + signStr + "&" + IMEIStr)

                println("onOpen")
            }

            // Handles three kinds of text. The sign-up reply "SignUpOK" is ignored. A text
            // containing "防盜" is a comma-separated alert whose first field is the IMEI. Anything
            // else is parsed as a JSON car update.
            override fun onMessage(webSocket: WebSocket?, text: String?) {
                super.onMessage(webSocket, text)
                mWebSocket = webSocket
                Log.e("", "==============================================onMessage = " + text)

                if (text == "SignUpOK") {

                } else if (text!!.contains("防盜")) {

                    Log.e("", "防盜進來了 >>>>>>>>>>> ")

                    // For example, "A123,防盜" splits into ["A123", "防盜"]. Only the first field is
                    // used, and it is passed to noticeLock with an empty title.
                    val ss = text.split(",")

                    noticeLock(ss[0], "", "防盜")

                } else {
                    // Every key read below must be present, since JSONObject.getString throws when
                    // a key is missing. A value of "NotChange" leaves the cached field as it is.
                    val carUpdate = JSONObject(text)

                    val imei = carUpdate.getString("IMEI")

                    // tempStr collects only the temperature fields that changed in this message.
                    // With Temper "25" and Temper2 "3" changed, it becomes "溫度: 25°C 3°C".
                    var tempStr = "溫度:"

                    // Only the first car with a matching IMEI is updated. If none matches, the
                    // cache is left alone but the alarm is still checked below.
                    loop@ for (i in src_carlist.carInfoList) {
                        if (i.IMEI == imei) {
                            i.time = carUpdate.getString("Time")

                            if (carUpdate.getString("Driver") != "NotChange")
                                i.driver = carUpdate.getString("Driver")

                            if (carUpdate.getString("Address") != "NotChange")
                                i.addr = carUpdate.getString("Address")

                            if (carUpdate.getString("Long") != "NotChange")
                                i.lon = carUpdate.getString("Long")

                            if (carUpdate.getString("Lat") != "NotChange")
                                i.lat = carUpdate.getString("Lat")

                            if (carUpdate.getString("Speed") != "NotChange")
                                i.speed = carUpdate.getString("Speed")

                            if (carUpdate.getString("ACC") != "NotChange")
                                i.acc = carUpdate.getString("ACC")

                            if (carUpdate.getString("Direct") != "NotChange")
                                i.direction = carUpdate.getString("Direct")

                            if (carUpdate.getString("ExternalV") != "NotChange")
                                i.voltage = carUpdate.getString("ExternalV")

                            if (carUpdate.getString("UploadTime") != "NotChange")
                                i.receivingTimes = carUpdate.getString("UploadTime")

                            if (carUpdate.getString("Signal") != "NotChange")
                                i.signal = carUpdate.getString("Signal")

                            if (carUpdate.getString("Temper") != "NotChange") {
                                i.temperature = carUpdate.getString("Temper")
                                tempStr += (" " + i.temperature + "°C")
                            }

                            if (carUpdate.getString("Temper1") != "NotChange") {
                                i.temperature1 = carUpdate.getString("Temper1")
                                tempStr += (" " + i.temperature1 + "°C")
                            }

                            if (carUpdate.getString("Temper2") != "NotChange") {
                                i.temperature2 = carUpdate.getString("Temper2")
                                tempStr += (" " + i.temperature2 + "°C")
                            }

                            if (carUpdate.getString("Temper3") != "NotChange") {
                                i.temperature3 = carUpdate.getString("Temper3")
                                tempStr += (" " + i.temperature3 + "°C")
                            }

                            if (carUpdate.getString("Temper4") != "NotChange") {
                                i.temperature4 = carUpdate.getString("Temper4")
                                tempStr += (" " + i.temperature4 + "°C")
                            }

                            if (carUpdate.getString("Cond") != "NotChange")
                                i.status = carUpdate.getString("Cond")

                            break@loop
                        }
                    }

                    val mprefs = getSharedPreferences("car360_Login", Context.MODE_PRIVATE)

                    // Alarm types are tested in a fixed order. Only the first one whose keyword is
                    // in the text and whose preference switch is on (default true) produces a
                    // notice, so a text containing both "啟動" and "熄火" is reported as "啟動". If a
                    // keyword matches but its switch is off, the later checks still run.
                    val alarm = carUpdate.getString("Alarm")

                    println("alarm = " + alarm)

                    if (alarm.contains("啟動") && mprefs.getBoolean("startAlert", true)) {//開啟通知
                        print(" 啟動============================================== ")

                        Log.e("", "notice 通知 設備:" + imei + "  alarm :" + alarm)

                        notice(imei, alarm, "啟動")
                        return
                    } else if (alarm.contains("熄火") && mprefs.getBoolean("stopAlert", true)) {//開啟通知
                        print("  ==============================================熄火")

                        Log.e("", "notice 通知 設備:" + imei + "  alarm :" + alarm)

                        notice(imei, alarm, "熄火")
                        return
                    } else if (alarm.contains("怠速") && mprefs.getBoolean("idleAlert", true)) {//開啟通知
                        print("  ==============================================怠速")

                        Log.e("", "notice 通知 設備:" + imei + "  alarm :" + alarm)

                        notice(imei, alarm, "怠速")
                        return
                    } else if (alarm.contains("超速") && mprefs.getBoolean("speedingAlert", true)) {//開啟通知
                        print("  ==============================================超速")

                        Log.e("", "notice 通知 設備:" + imei + "  alarm :" + alarm)

                        notice(imei, alarm, "超速")
                        return
                    }else if (alarm.contains("溫度") && mprefs.getBoolean("temperatureAlert", true)) {//開啟通知
                        // The temperature notice uses the collected temperature text as its body
                        // instead of the alarm keyword, so notice's "熄火" check never matches it.
                        notice(imei, alarm,  tempStr)
                        return
                    }
                }
            }

            // Only logs; wsIsOpen was already cleared in onClosing.
            override fun onClosed(webSocket: WebSocket?, code: Int, reason: String?) {
                super.onClosed(webSocket, code, reason)
                println("onClosed")
            }

            override fun onClosing(webSocket: WebSocket?, code: Int, reason: String?) {
                super.onClosing(webSocket, code, reason)
                wsIsOpen = false
                println("onClosing")
            }

            // Clearing the flag lets the worker loop open a new connection on its next pass.
            override fun onFailure(webSocket: WebSocket?, t: Throwable?, response: Response?) {
                super.onFailure(webSocket, t, response)
                Log.e("", "onFailure   Throwable: " + t!!.message + " response: " + response.toString())
                wsIsOpen = false
            }
        }

        // newWebSocket returns at once; onOpen or onFailure runs later on OkHttp's own threads,
        // not on the worker loop.
        okHttpCN.newWebSocket(request, WS1())

        okHttpCN.dispatcher().executorService().shutdown()
    }

    override fun onBind(intent: Intent?): IBinder {
        TODO("not implemented")
    }

    override fun onCreate() {
        super.onCreate()
        println("MyService onCreate")
    }

    /**
     * Posts an alarm notification for one IMEI. It looks up the plate in the stored car list,
     * turns events for locked cars into an illegal-start alert, and otherwise posts the normal
     * notification. Nothing is posted when the "carInfoList" preference is empty.
     */
    private fun notice(IMEI: String, Title: String, Body: String) {
        val mprefs = getSharedPreferences("car360_Login", Context.MODE_PRIVATE)

        val jsarr = mprefs.getString("carInfoList","")

        var license = ""

        if(jsarr!=""){
            val jsonArray  = JSONArray(jsarr)
            var i = 0
            if(jsonArray.length()>0){
                // Walks the array until the IMEI matches or the last element is reached; license
                // stays empty if no entry matches.
                while (i<=jsonArray.length()-1){

                    var jsobject = jsonArray.getJSONObject(i)

                    if(jsobject.getString("IMEI") ==IMEI ){

                        license = jsobject.getString("license")

                        Log.e("", " 替換 車牌 :" + license )

                       break
                    }else if(i==jsonArray.length()-1){
                        break
                    }else{
                        i++
                    }
                }
            }

            //防盜：已上鎖的車輛啟動時推播違法啟動

            if(src_carlist.carInfoList !=null){
                if(src_carlist.carInfoList!!.size>0){
                    for (i in src_carlist.carInfoList!!.indices){
                        // A locked car never gets the normal alarm notification. An engine-off
                        // event is dropped, and any other event becomes a "違法啟動" alert with fixed
                        // title and text.
                        if(src_carlist.carInfoList!![i].lock =="true"){
                            if( src_carlist.carInfoList!![i].IMEI ==IMEI){
                                if(Body =="熄火"){
                                    Log.e("", "熄火 不推波 ")
                                    return
                                }
                                var lockNotificationId= 0
                                if ( IMEI.length>0) {
                                    if(IMEI.length > 9)
                                    {
                                        // For IMEIs longer than nine characters, the ID is the
                                        // last nine characters read as a number; "356938035643809"
                                        // gives 35643809, with the leading zero dropped. Nine
                                        // digits always fit in an Int, but these characters must
                                        // be digits, since toInt throws otherwise.
                                        lockNotificationId = IMEI.substring( IMEI.length-9,  IMEI.length).toInt()

                                    }
                                    else
                                    {
                                        // Shorter IMEIs combine their digits and letters. For
                                        // "AB12", the digits give 12 and the letters give ASCII
                                        // codes 65 + 66 = 131, so the ID is 143.
                                        val numb = stringFilter(IMEI)
                                        val abc = stringFilter1(IMEI)
                                        val asciiCodes = stringToAscii(abc)
                                        var b = stringAdd(asciiCodes)
                                        b +=  numb.toInt()
                                        lockNotificationId = b
                                        Log.e("","最終直"+lockNotificationId)
                                    }
                                }
                                Log.e("", "推播違法啟動" )

                                val notificationUtils = NotificationUtils(application)
                                notificationUtils.sendNotification("違法啟動", license+" "+"違法啟動", lockNotificationId)

                                return

                            }
                        }
                    }
                }
            }

            // The builder is only posted below Android O; from O on, NotificationUtils sends the
            // notification instead.
            val mBuilder = NotificationCompat.Builder(this)

            val voiceNum = mprefs.getInt("voiceNum", 0)

            mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(Title)
                    .setContentText(license + " " + Body)
                    .setAutoCancel(true)
                    .setTicker("新訊息!!")
                    .setDefaults(Notification.DEFAULT_VIBRATE)

            // voiceNum 1 to 3 picks one of three bundled sounds. Any other value, including the
            // default 0, sets no sound and leaves only the vibration default.
            when (voiceNum) {
                1 -> {
                    mBuilder.setSound(Uri.parse("android.resource://" + this.packageName + "/" + R.raw.sound1))
                }
                2 -> {
                    mBuilder.setSound(Uri.parse("android.resource://" + this.packageName + "/" + R.raw.sound2))
                }
                3 -> {
                    mBuilder.setSound(Uri.parse("android.resource://" + this.packageName + "/" + R.raw.sound3))
                }
            }

            val mNotificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // 通知 ID：長 IMEI 取末 9 碼，短 IMEI 以字母 ASCII 總和加數字部分
            var notificationId= 0

            if ( IMEI.length>0) {

                if(IMEI.length > 9)
                {
                    notificationId = IMEI.substring( IMEI.length-9,  IMEI.length).toInt()

                    Log.e("",  " imei.length > 9)  tem1:"+notificationId)

                }
                else
                {
                    val numb = stringFilter(IMEI)
                    val abc = stringFilter1(IMEI)
                    val asciiCodes = stringToAscii(abc)
                    var b = stringAdd(asciiCodes)
                    Log.e("","tempAscall  1:"+b)

                    b +=  numb.toInt()
                    Log.e("","tempAscall    2:"+b)

                    notificationId = b
                    Log.e("","最終直"+notificationId)
                }
            }


            // Both branches use the same ID for a given IMEI. On the pre-O path, notify with an ID
            // that is already showing replaces that notification, so each car keeps one entry.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.e("", "正在推播 "+notificationId)
                val notificationUtils = NotificationUtils(application)
                notificationUtils.sendNotification(Title,license+" "+ Body, notificationId)
            }else{
                mNotificationManager.notify( notificationId, mBuilder.build())
            }
        }
    }

    /**
     * Sums a comma-separated list of integers; for example, "65,66" gives 131, and an empty string
     * gives 0. Each item must parse as an integer.
     */
    fun stringAdd(s: String): Int {

        if (s != "") {
            val b = s.split(",")
            var acc = 0
            if (b.isNotEmpty()) {
                for (element in b.indices) {
                    println("a: " + b[element])

                    val asciiCode = Integer.valueOf(b[element])
                    acc += asciiCode
                }
            }
            Log.e("", " return b :" + acc)
            return acc
        }
        return 0
    }

    /**
     * Turns each character into its numeric code and joins the codes with commas, with no trailing
     * comma. For example, "AB" gives "65,66", and "" gives "".
     */
    fun stringToAscii(value: String): String {
        var sbu = StringBuffer()
        val chars = value.toCharArray()
        for (i in 0 until chars.size) {
            if (i != chars.size - 1) {
                sbu.append((chars[i]).toInt()).append(",")
            } else {
                sbu.append((chars[i]).toInt())
            }
        }
        return sbu.toString()
    }

    /**
     * Removes every character in the class below (Latin letters plus the listed ASCII and
     * full-width punctuation) and trims the ends. Characters outside the class, such as inner
     * spaces, are kept. The pattern is compiled anew on each call.
     */
    fun stringFilter(str: String): String {
        // 清除掉字母與特殊字符，只留數字
        val regEx = "[abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？[-]]"
        var m: Matcher? = null

        try {
            val p = Pattern.compile(regEx)
            //java.util.regex.Pattern 用与匹配的类
            m = p.matcher(str)
        } catch (e: PatternSyntaxException) {
            e.printStackTrace()
        }

        return m!!.replaceAll("").trim()
    }

    /**
     * Counterpart of stringFilter that removes digits instead of letters, so "AB12" gives "AB".
     * Trimming with it <= ' ' drops leading and trailing spaces and control characters.
     */
    fun stringFilter1(str: String): String {

        // 清除掉數字與特殊字符，只留字母
        val regEx = "[0123456789`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？[-]]"
        var m: Matcher? = null

        try {
            val p = Pattern.compile(regEx)
            //java.util.regex.Pattern 用与匹配的类
            m = p.matcher(str)
        } catch (e: PatternSyntaxException) {
            e.printStackTrace()
        }

        return m!!.replaceAll("").trim { it <= ' ' }
    }

    /**
     * Handles the anti-theft message. It finds the plate the same way notice does, then posts only
     * when the car is in the cache and its lock field contains "true".
     */
    private fun noticeLock(IMEI: String, Title: String, Body: String) {
        val mprefs = getSharedPreferences("car360_Login", Context.MODE_PRIVATE)

        val jsarr = mprefs.getString("carInfoList","")
        var m_lock = ""
        var license = ""

        if(jsarr!=""){
            val jsonArray  = JSONArray(jsarr)
            Log.e("", " jsonArray  notic_lock :" + jsonArray )
            var i = 0
            if(jsonArray.length()>0){
                while (i<=jsonArray.length()-1){

                    var jsobject = jsonArray.getJSONObject(i)

                    if(jsobject.getString("IMEI") ==IMEI ){

                        license = jsobject.getString("license")

                        Log.e("", " 替換 車牌 :" + license )

                        break
                    }else if(i==jsonArray.length()-1){
                        break
                    }else{
                        i++
                    }
                }
            }

            //防盜：只有上鎖的車輛才推播

            if(src_carlist.carInfoList !=null){
                if(src_carlist.carInfoList!!.size>0){
                    for (i in src_carlist.carInfoList!!.indices){

                        if( src_carlist.carInfoList!![i].IMEI ==IMEI){

                            // m_lock keeps the lock text of the last matching cache entry. It
                            // stays empty when no entry matches, and then nothing is posted below.
                            m_lock =  src_carlist.carInfoList!![i].lock

                            Log.e("", "這台是否有所"+ src_carlist.carInfoList!![i].lock)

                            // This check uses contains, so any lock text containing "true" counts;
                            // notice instead requires exactly "true".
                            if(!src_carlist.carInfoList!![i].lock.contains("true")){
                                Log.e("", "車子沒上鎖 不需要推波 " )
                                return
                            }
                            var lockNotificationId= 0
                            if ( IMEI.length>0) {
                                if(IMEI.length > 9)
                                {
                                    lockNotificationId = IMEI.substring( IMEI.length-9,  IMEI.length).toInt()

                                } else {
                                    val numb = stringFilter(IMEI)
                                    val abc = stringFilter1(IMEI)
                                    val asciiCodes = stringToAscii(abc)
                                    var b = stringAdd(asciiCodes)

                                    b +=  numb.toInt()
                                    lockNotificationId = b
                                    Log.e("","最終直"+lockNotificationId)
                                }
                            }
                        }
                    }
                }
            }

            val mBuilder = NotificationCompat.Builder(this)

            val voiceNum = mprefs.getInt("voiceNum", 0)

            mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(Title)
                .setContentText(license + " " + Body)
                .setAutoCancel(true)
                .setTicker("新訊息!!")
                .setDefaults(Notification.DEFAULT_VIBRATE)

            when (voiceNum) {
                1 -> {
                    mBuilder.setSound(Uri.parse("android.resource://" + this.packageName + "/" + R.raw.sound1))
                }
                2 -> {
                    mBuilder.setSound(Uri.parse("android.resource://" + this.packageName + "/" + R.raw.sound2))
                }
                3 -> {
                    mBuilder.setSound(Uri.parse("android.resource://" + this.packageName + "/" + R.raw.sound3))
                }
            }

            val mNotificationManager = this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            var notificationId= 0

            if ( IMEI.length>0) {

                if(IMEI.length > 9)
                {
                    notificationId = IMEI.substring( IMEI.length-9,  IMEI.length).toInt()

                    Log.e("",  " imei.length > 9)  tem1:"+notificationId)

                }
                else
                {
                    val numb = stringFilter(IMEI)
                    val abc = stringFilter1(IMEI)
                    val asciiCodes = stringToAscii(abc)
                    var b = stringAdd(asciiCodes)
                    b +=  numb.toInt()
                    notificationId = b
                    Log.e("","最終直"+notificationId)
                }
            }


            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.e("", "防盜正在推播1111 "+notificationId+"lock "+m_lock )

                // Title is empty when called from onMessage, so the notification text is only the
                // plate followed by the body.
                if (m_lock.contains("true")){

                    val notificationUtils = NotificationUtils(application)
                    notificationUtils.sendNotification(Title,license+" "+ Body, notificationId)

                }


            }else{

                if (m_lock.contains("true")){

                    mNotificationManager.notify( notificationId, mBuilder.build())
                    Log.e("", "防盜正在推播2222  "+notificationId )
                }

            }
        }
    }

    /**
     * Shared flag read by the worker loop; setting it true makes the next pass re-send the sign-up
     * on the current socket.
     */
    companion object {
        var isChangeUser = false
    }
}
