/*
 * Keeps app configuration in the default MMKV store. Each property reads or writes on every
 * access, so nothing is cached here and the latest save is always what is returned. Strings fall
 * back to empty and firstStart falls back to true. controlData is parsed from JSON again on each
 * read.
 */
package com.pelmelio.helper

import com.pelmelio.app.ENV
import com.pelmelio.mvp.response.ApiBean
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.utils.GsonUtils
import com.tencent.mmkv.MMKV

/**
 * 配置存储
 */
class ConfigHelper private constructor() {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ConfigHelper() }
    }

    private val mmkv: MMKV
        get() = MMKV.defaultMMKV()

    val baseUrl: String
        get() = mmkv.decodeString(ENV.MMKV.BASE_URL, "")

    val subUrl: String
        get() = mmkv.decodeString(ENV.MMKV.SUB_URL, "")

    var firstStart: Boolean
        get() = mmkv.decodeBool(ENV.MMKV.FIRST_START, true)
        set(value) {
            mmkv.encode(ENV.MMKV.FIRST_START, value)
        }

    val controlData: ControlBean?
        get() = GsonUtils.instance.gson.fromJson(mmkv.decodeString(ENV.MMKV.CONTROL_DATA, ""), ControlBean::class.java)

    fun saveBaseUrl(url: String) = mmkv.encode(ENV.MMKV.BASE_URL, url)

    fun saveApiData(bean: ApiBean) = mmkv.encode(ENV.MMKV.API_DATA, GsonUtils.instance.gson.toJson(bean))

    /**保存云端配置，为空时不保存*/
    fun saveControlData(bean: ControlBean?): Boolean {
        // Short-circuits on null, so a null bean leaves the earlier saved data untouched and
        // returns false.
        return bean != null && mmkv.encode(ENV.MMKV.CONTROL_DATA, GsonUtils.instance.gson.toJson(bean))
    }
}
