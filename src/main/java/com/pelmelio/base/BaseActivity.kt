/*
 * Base screen. onCreate builds the presenter first, then sets the layout, styles the status bar
 * and calls initView, so initView can already use mPresenter and find views. onDestroy detaches
 * the presenter before the activity goes, which cancels its pending requests.
 */
package com.pelmelio.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ktx.immersionBar

abstract class BaseActivity<P : BasePresenter<*>> : AppCompatActivity() {

    protected var mPresenter: P? = null

    abstract fun initLayoutId(): Int

    abstract fun initView()

    abstract fun createPresenter(): P?

    open fun initStatusBar() {
        immersionBar {
            transparentStatusBar()
            statusBarDarkFont(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = createPresenter()
        setContentView(initLayoutId())
        initStatusBar()
        initView()
    }

    override fun onDestroy() {
        mPresenter?.detach()
        super.onDestroy()
    }
}
