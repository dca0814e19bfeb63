/*
 * Loads user info and user config as two separate requests with no loading dialog. When the data
 * field is null, the view gets no success callback at all.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.mvp.contract.MainContract

class MainPresenter(view: MainContract.View) : MainContract.Presenter(view) {
    override fun userInfo() {
        executeRequest(api = { apiService.userInfo() }, success = {
            it?.let { bean -> mView?.onUserInfo(bean) }
        }, error = {
            mView?.onError(it)
        })
    }

    override fun userConfig() {
        executeRequest(api = { apiService.userConfig() }, success = {
            it?.let { bean -> mView?.onUserConfig(bean) }
        }, error = {
            mView?.onError(it)
        })
    }
}
