/*
 * Main screen contract: two independent loads, each with its own success callback. They share one
 * error callback, so the view cannot tell which request failed.
 */
package com.pelmelio.mvp.contract

import com.pelmelio.base.BasePresenter
import com.pelmelio.mvp.response.UserConfigBean
import com.pelmelio.mvp.response.UserInfoBean
import com.pelmelio.net.ApiException

interface MainContract {
    interface View {
        fun onUserInfo(bean: UserInfoBean)
        fun onUserConfig(bean: UserConfigBean)
        fun onError(e: ApiException.RespException)
    }

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun userInfo()
        abstract fun userConfig()
    }
}
