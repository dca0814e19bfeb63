/*
 * Closes every activity sharing the caller's affinity, then kills the current process.
 */
package com.pelmelio.app

import android.app.Activity
import android.os.Process

object AppManager {
    /**关闭所有页面并结束进程*/
    fun exit(activity: Activity) {
        activity.finishAffinity()
        Process.killProcess(Process.myPid())
    }
}
