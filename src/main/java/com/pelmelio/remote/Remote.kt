/*
 * Registers a receiver for the service-recreated action, named by actionServiceRecreated for the
 * application context. The receiver only logs a message. It is registered as not exported, so only
 * broadcasts from this app or the system can reach it.
 */
package com.pelmelio.remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.service.util.actionServiceRecreated

/**主进程：接收其他进程重建服务的通知*/
object Remote {
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("Service recreated")
        }
    }

    fun launch() {
        val context = Global.application
        val filter = IntentFilter(actionServiceRecreated(context))
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }
}
