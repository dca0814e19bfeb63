// Stand-in for the VPN core library's logger (not served): writes to android.util.Log.
package com.github.kr328.clash.common.log

object Log {
    const val TAG = "clash"

    fun d(message: String) = android.util.Log.d(TAG, message)

    fun e(message: String) = android.util.Log.e(TAG, message)
}
