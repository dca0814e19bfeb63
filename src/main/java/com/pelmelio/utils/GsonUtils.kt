/*
 * One lazily created Gson shared app-wide; Gson instances are thread-safe.
 */
package com.pelmelio.utils

import com.google.gson.Gson

class GsonUtils private constructor() {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { GsonUtils() }
    }

    val gson by lazy { Gson() }
}
