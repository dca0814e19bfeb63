/*
 * Login result; LoginPresenter copies all three fields into UserHelper.
 */
package com.pelmelio.mvp.response

class LoginBean(val token: String?, val auth_data: String?, val is_admin: Boolean?)
