/*
 * Runs startup requests and a login check, reporting each outcome to the view, whose reference may
 * be null. api tries the primary control endpoint and may chain into apiSpare; control queries a
 * separate service; checkLogin reads stored auth without any request.
 */
package com.pelmelio.mvp.presenter

import com.pelmelio.app.ENV
import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.contract.BootContract
import com.pelmelio.utils.ProductUtils

class BootPresenter(view: BootContract.View) : BootContract.Presenter(view) {
    override fun api() {
        // Falls back to the spare control endpoint when the primary one yields nothing or fails
        executeAnyRequest(api = {controlApiService.controlData(ENV.API.CONTROL_SUFFIX)}, success = {
            if(it?.api.isNullOrEmpty()&&ProductUtils.item.spa.isNotEmpty()){
                apiSpare()
            }else{
                mView?.onApi(it)
            }
        }, error = {
            if(ProductUtils.item.spa.isNotEmpty()){
                apiSpare()
            }else {
                mView?.onApiError(it)
            }
        })
    }

    override fun apiSpare() {
        // No further fallback here: both outcomes go straight to the view.
        executeAnyRequest(api = {controlSpareApiService.controlData(ENV.API.CONTROL_SPARE_SUFFIX)}, success = {
            mView?.onApi(it)
        }, error = {
            mView?.onApiError(it)
        })
    }

    override fun checkLogin() {
        mView?.onCheckLogin(UserHelper.instance.auth.isNotEmpty())
    }

    override fun control() {
        // otherError reports null through onControl, not onControlError, so the view must handle a
        // null result.
        executeRequest(api = {apiService.control()}, success = {
            mView?.onControl(it)
        }, otherError = {
            mView?.onControl(null)
        }, error = {
            mView?.onControlError(it)
        })
    }
}
