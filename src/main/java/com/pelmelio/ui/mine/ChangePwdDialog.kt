/*
 * Password dialog with no presenter. Cancel closes it, and confirm hands both fields, untrimmed,
 * to the positive callback. show opens the dialog before running the block because the views exist
 * only after onCreate, so positive must be called from that block or later.
 */
package com.pelmelio.ui.mine

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.pelmelio.R
import com.pelmelio.base.BaseDialog
import com.pelmelio.base.BasePresenter

/**修改密码：旧密码与新密码，确定后交给 positive，成功时由调用方关闭*/
class ChangePwdDialog(activity: Activity) : BaseDialog<BasePresenter<*>>(activity, 0, true, false) {

    override fun createPresenter(): BasePresenter<*>? = null

    override fun initLayoutId() = com.pelmelio.maomao.R.layout.dialog_change_pwd

    override fun initView() {
        findViewById<View>(R.id.tv_negative)?.setOnClickListener { dismiss() }
    }

    fun show(block: ChangePwdDialog.() -> Unit) {
        show()
        block()
    }

    fun positive(onClick: (oldPassword: String, newPassword: String) -> Unit) {
        findViewById<View>(R.id.tv_positive)?.setOnClickListener {
            onClick(
                findViewById<EditText>(R.id.et_old_password)?.text.toString(),
                findViewById<EditText>(R.id.et_new_password)?.text.toString()
            )
        }
    }
}
