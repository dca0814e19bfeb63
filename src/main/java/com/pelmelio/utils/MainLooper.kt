/*
 * Main-thread handler singleton: runOnUiThread runs at once when already on the main thread, and
 * otherwise posts to run later.
 */
package com.pelmelio.utils

import android.os.Handler
import android.os.Looper

class MainLooper private constructor() : Handler(Looper.getMainLooper()) {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MainLooper() }
    }

    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == looper) runnable.run() else post(runnable)
    }
}
