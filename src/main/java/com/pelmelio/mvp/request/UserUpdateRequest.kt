/*
 * Body for user/update; Gson omits null fields, so only set values are sent.
 */
package com.pelmelio.mvp.request

class UserUpdateRequest {
    var remind_expire: Int? = null
    var remind_traffic: Int? = null
}
