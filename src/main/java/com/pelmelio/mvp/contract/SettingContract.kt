/*
 * Settings contract for reminder updates, the version check and password changes. userUpdate
 * passes the CompoundButton and the requested state through to both callbacks, so the view knows
 * which switch and state a result belongs to. changePwd passes the dialog through so the view
 * decides whether to close it.
 */
package com.pelmelio.mvp.contract

import android.widget.CompoundButton
import com.pelmelio.base.BasePresenter
import com.pelmelio.mvp.request.UserUpdateRequest
import com.pelmelio.mvp.response.VersionBean
import com.pelmelio.net.ApiException
import com.pelmelio.ui.mine.ChangePwdDialog

interface SettingContract {
    interface View {
        fun onUserUpdate(success: Boolean, cb: CompoundButton?, isChecked: Boolean)
        fun onUserUpdateError(e: ApiException.RespException, cb: CompoundButton?, isChecked: Boolean)
        fun onVersion(bean: VersionBean)
        fun onVersionError(e: ApiException.RespException)
        fun onChangePwd(success: Boolean, dialog: ChangePwdDialog)
        fun onChangePwdError(e: ApiException.RespException)
    }

    abstract class Presenter(view: View) : BasePresenter<View>(view) {
        abstract fun userUpdate(request: UserUpdateRequest, cb: CompoundButton?, isChecked: Boolean)
        abstract fun version()
        abstract fun changePwd(oldPassword: String, newPassword: String, dialog: ChangePwdDialog)
    }
}
