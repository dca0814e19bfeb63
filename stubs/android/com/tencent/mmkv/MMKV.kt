// Stand-in for MMKV (a native library that does not load on the JVM): hands on to SharedPreferences.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

enum class MMKVLogLevel { LevelNone }

class MMKV private constructor(private val prefs: SharedPreferences) {

    companion object {
        private lateinit var context: Context

        /**
         * rootDir and logLevel go unused here, whereas MMKV keeps its files under rootDir.
         */
        fun initialize(context: Context, rootDir: String, logLevel: MMKVLogLevel): String {
            this.context = context.applicationContext
            return rootDir
        }

        fun defaultMMKV() = MMKV(context.getSharedPreferences("mmkv", Context.MODE_PRIVATE))
    }

    fun encode(key: String, value: String?) = prefs.edit().putString(key, value).commit()

    fun encode(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).commit()

    fun decodeString(key: String, defaultValue: String): String = prefs.getString(key, null) ?: defaultValue

    fun decodeBool(key: String, defaultValue: Boolean) = prefs.getBoolean(key, defaultValue)
}
