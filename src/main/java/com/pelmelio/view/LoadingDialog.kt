/*
 * A non-cancelable loading dialog with no presenter, whose message can be replaced while it is
 * showing.
 */
package com.pelmelio.view

import android.app.Activity
import com.pelmelio.app.asString
import com.pelmelio.base.BaseDialog
import com.pelmelio.base.BasePresenter
import com.pelmelio.maomao.R

class LoadingDialog(activity: Activity) : BaseDialog<BasePresenter<*>>(
    activity,
    R.style.dialog_loading,
    false,
    false
) {

    override fun createPresenter(): BasePresenter<*>? {
        return null
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_loading
    }

    override fun initView() {

    }

    override fun show() {
        show(null)
    }

    fun show(msg: String?) {
        // Repeat calls only change the text. A null message falls back to the please_wait string.
        if (!isShowing) {
            super.show()
        }
        findViewById<MyTextView>(com.pelmelio.R.id.tv_msg)?.text = msg ?: R.string.please_wait.asString
    }
}
