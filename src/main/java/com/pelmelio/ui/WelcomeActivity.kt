/*
 * First-run welcome screen with no presenter. The background picture scrolls only while the screen
 * is resumed. The start button clears the first-start flag, opens login and finishes, so back does
 * not return here.
 */
package com.pelmelio.ui

import android.content.Intent
import android.view.View
import com.pelmelio.R
import com.pelmelio.base.BaseActivity
import com.pelmelio.base.BasePresenter
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.ui.login.LoginActivity
import com.pelmelio.view.PictureScrollView

class WelcomeActivity : BaseActivity<BasePresenter<*>>() {

    override fun initLayoutId() = com.pelmelio.maomao.R.layout.activity_welcome

    override fun createPresenter(): BasePresenter<*>? = null

    override fun initView() {
        findViewById<PictureScrollView>(R.id.psv).setImageId(com.pelmelio.maomao.R.drawable.welcome_bg)
        findViewById<View>(R.id.btn_start).setOnClickListener {
            // Saved before navigating, so the welcome screen is skipped from then on even if login
            // is never completed.
            ConfigHelper.instance.firstStart = false
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        findViewById<PictureScrollView>(R.id.psv).startScroll()
    }

    override fun onPause() {
        super.onPause()
        findViewById<PictureScrollView>(R.id.psv).stopScroll()
    }
}
