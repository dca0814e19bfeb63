/*
 * Holds the login session in the default MMKV store: the auth value that BasePresenter sends as
 * the Authorization header, the token, the admin flag and the last email used. Every property
 * reads or writes MMKV directly, so a change takes effect on the next access, including the next
 * request.
 */
package com.pelmelio.helper

import com.pelmelio.app.ENV
import com.tencent.mmkv.MMKV

/**
 * 登录用户存储
 */
class UserHelper private constructor() {

    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UserHelper() }
    }

    private val mmkv: MMKV
        get() = MMKV.defaultMMKV()

    var auth: String
        get() = mmkv.decodeString(ENV.MMKV.AUTH_DATA, "")
        set(value) {
            mmkv.encode(ENV.MMKV.AUTH_DATA, value)
        }

    var token: String
        get() = mmkv.decodeString(ENV.MMKV.TOKEN, "")
        set(value) {
            mmkv.encode(ENV.MMKV.TOKEN, value)
        }

    var admin: Boolean
        get() = mmkv.decodeBool(ENV.MMKV.IS_ADMIN, false)
        set(value) {
            mmkv.encode(ENV.MMKV.IS_ADMIN, value)
        }

    var lastLoggedEmail: String
        get() = mmkv.decodeString(ENV.MMKV.LAST_LOGGED_EMAIL, "")
        set(value) {
            mmkv.encode(ENV.MMKV.LAST_LOGGED_EMAIL, value)
        }
}
