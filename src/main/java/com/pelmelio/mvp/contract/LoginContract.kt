/*
 * Login contract. onLogin carries no data because the presenter stores the session itself.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.net.ApiException

interface LoginContract {
    interface View {
        fun onLogin()
        fun onLoginError(e: ApiException.RespException)
    }

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun login(email: String, password: String)
    }
}
