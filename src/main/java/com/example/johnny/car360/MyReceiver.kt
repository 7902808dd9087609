/*
 * Opens src_carlist for any broadcast it receives; the new-task flag is required because a
 * receiver's context is not an Activity.
 */
package com.example.johnny.car360

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class MyReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val activityIntent = Intent(context, src_carlist::class.java)
        activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context!!.startActivity(activityIntent)

    }
}
