/*
 * Base dialog. onCreate sets the layout, applies the two cancel flags given to the constructor,
 * then calls initView. Dialog runs onCreate on the first show, so views exist only from then on.
 */
package com.pelmelio.base

import android.app.Activity
import android.os.Bundle
import android.app.Dialog

abstract class BaseDialog<P : BasePresenter<*>>(
    activity: Activity,
    themeResId: Int,
    private val cancelable: Boolean,
    private val canceledOnTouchOutside: Boolean
) : Dialog(activity, themeResId) {

    abstract fun createPresenter(): P?

    abstract fun initLayoutId(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(initLayoutId())
        setCancelable(cancelable)
        setCanceledOnTouchOutside(canceledOnTouchOutside)
        initView()
    }
}
