/*
 * User info; both remind values prefill settings and default to 0.
 */
package com.pelmelio.mvp.response

class UserInfoBean(val email: String?, val remind_expire: Int?, val remind_traffic: Int?)
