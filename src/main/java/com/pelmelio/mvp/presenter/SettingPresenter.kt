/*
 * Runs each settings request behind a loading dialog. Update and password results become true only
 * when the data is exactly true, so null data counts as failure. version forwards only a non-null
 * bean. The button, state and dialog are handed back unchanged.
 */
package com.pelmelio.mvp.presenter

import android.widget.CompoundButton
import com.pelmelio.mvp.contract.SettingContract
import com.pelmelio.mvp.request.UserUpdateRequest
import com.pelmelio.ui.mine.ChangePwdDialog

class SettingPresenter(view: SettingContract.View) : SettingContract.Presenter(view) {
    override fun userUpdate(request: UserUpdateRequest, cb: CompoundButton?, isChecked: Boolean) {
        executeRequest(api = { apiService.userUpdate(request) }, success = {
            mView?.onUserUpdate(it == true, cb, isChecked)
        }, error = {
            mView?.onUserUpdateError(it, cb, isChecked)
        }, loading = true)
    }

    override fun version() {
        executeRequest(api = { apiService.version() }, success = {
            it?.let { bean -> mView?.onVersion(bean) }
        }, error = {
            mView?.onVersionError(it)
        }, loading = true)
    }

    override fun changePwd(oldPassword: String, newPassword: String, dialog: ChangePwdDialog) {
        // These keys match the old_password and new_password fields of ApiResponse.Errors.
        val body = mapOf("old_password" to oldPassword, "new_password" to newPassword)
        executeRequest(api = { apiService.changePwd(body) }, success = {
            mView?.onChangePwd(it == true, dialog)
        }, error = {
            mView?.onChangePwdError(it)
        }, loading = true)
    }
}
