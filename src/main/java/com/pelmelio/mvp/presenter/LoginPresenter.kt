/*
 * Posts email and password. On success it stores the email, auth data, token and admin flag before
 * telling the view, so the next screen's requests already carry the Authorization header. Missing
 * fields are stored as empty or false.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.contract.LoginContract

class LoginPresenter(view: LoginContract.View) : LoginContract.Presenter(view) {
    override fun login(email: String, password: String) {
        executeRequest(api = { apiService.login(mapOf("email" to email, "password" to password)) }, success = {
            UserHelper.instance.lastLoggedEmail = email
            UserHelper.instance.auth = it?.auth_data.orEmpty()
            UserHelper.instance.token = it?.token.orEmpty()
            UserHelper.instance.admin = it?.is_admin == true
            mView?.onLogin()
        }, error = {
            mView?.onLoginError(it)
        })
    }
}
