/*
 * Non-cancelable prompt that is filled in inside show's block, because its views exist only after
 * show runs onCreate. title also makes the title view visible; without that call the title keeps
 * the layout's default state. Both buttons go through one helper. Calling negative or positive
 * again replaces the earlier listener, so only the last callback runs.
 */
package com.pelmelio.view

import android.app.Activity
import android.view.View
import androidx.core.view.isVisible
import com.pelmelio.R
import com.pelmelio.base.BaseDialog
import com.pelmelio.base.BasePresenter

/**提示弹窗：标题、内容与两个按钮，按钮点击后关闭弹窗（keep 为真时保留）*/
class TipsDialog(activity: Activity) : BaseDialog<BasePresenter<*>>(activity, 0, false, false) {

    override fun createPresenter(): BasePresenter<*>? = null

    override fun initLayoutId() = com.pelmelio.maomao.R.layout.dialog_tips

    override fun initView() {}

    fun show(block: TipsDialog.() -> Unit) {
        show()
        block()
    }

    fun title(text: String) {
        findViewById<MyTextView>(R.id.tv_title)?.apply {
            this.text = text
            isVisible = true
        }
    }

    fun content(text: String) {
        findViewById<MyTextView>(R.id.tv_content)?.text = text
    }

    fun negative(text: String = "取消", onClick: (() -> Unit)? = null) {
        button(R.id.tv_negative, text, false, onClick)
    }

    fun positive(text: String = "确定", keep: Boolean = false, onClick: (() -> Unit)? = null) {
        button(R.id.tv_positive, text, keep, onClick)
    }

    fun hideNegative() {
        findViewById<View>(R.id.tv_negative)?.isVisible = false
    }

    fun hidePositive() {
        findViewById<View>(R.id.tv_positive)?.isVisible = false
    }

    /**
     * The listener dismisses first unless keep is set, then runs the callback. Negative always
     * dismisses; when positive keeps the dialog open, closing it is left to the callback.
     */
    private fun button(id: Int, text: String, keep: Boolean, onClick: (() -> Unit)?) {
        findViewById<MyTextView>(id)?.apply {
            this.text = text
            setOnClickListener {
                if (!keep) {
                    dismiss()
                }
                onClick?.invoke()
            }
        }
    }
}
