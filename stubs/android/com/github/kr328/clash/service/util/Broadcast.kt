// Stand-in for the VPN core library's service broadcasts (not served): sent to this app's own package.
package com.github.kr328.clash.service.util

import android.content.Context
import android.content.Intent

fun actionServiceRecreated(context: Context) = "${context.packageName}.intent.action.SERVICE_RECREATED"

fun sendServiceRecreated(context: Context) {
    context.sendBroadcast(Intent(actionServiceRecreated(context)).setPackage(context.packageName))
}
