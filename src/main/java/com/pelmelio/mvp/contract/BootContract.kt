/*
 * Boot screen contract. api, apiSpare, control and checkLogin each answer through a success and an
 * error callback on the view. The errors are RespException, whose message may hold the server's
 * raw error body.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.mvp.response.ApiBean
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.net.ApiException

interface BootContract {
    interface View {
        fun onApi(bean: ApiBean?)
        fun onApiError(e: ApiException.RespException)
        fun onControl(bean: ControlBean?)
        fun onControlError(e: ApiException.RespException)
        fun onCheckLogin(isLogin: Boolean)
        fun onCheckLoginError(e: ApiException.RespException)
    }

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun api()
        abstract fun apiSpare()
        abstract fun checkLogin()
        abstract fun control()
    }
}
