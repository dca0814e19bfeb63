/*
 * Home screen. It starts the user info and user config loads at creation, shows the email when
 * info arrives, and keeps both beans for the settings button. That button passes the reminder
 * values and the group link to SettingActivity, sending 0 or an empty string for anything not yet
 * loaded.
 */
package com.pelmelio.ui

import android.content.Intent
import android.view.View
import com.pelmelio.R
import com.pelmelio.app.toastError
import com.pelmelio.base.BaseActivity
import com.pelmelio.mvp.contract.MainContract
import com.pelmelio.mvp.presenter.MainPresenter
import com.pelmelio.mvp.response.UserConfigBean
import com.pelmelio.mvp.response.UserInfoBean
import com.pelmelio.net.ApiException
import com.pelmelio.net.ApiResponse
import com.pelmelio.ui.mine.SettingActivity
import com.pelmelio.utils.GsonUtils
import com.pelmelio.view.MyTextView

class MainActivity : BaseActivity<MainPresenter>(), MainContract.View {

    private var mUserInfo: UserInfoBean? = null
    private var mUserConfig: UserConfigBean? = null

    override fun initLayoutId() = com.pelmelio.maomao.R.layout.activity_main

    override fun createPresenter() = MainPresenter(this)

    override fun initView() {
        findViewById<View>(R.id.ib_setting).setOnClickListener {
            Intent(this, SettingActivity::class.java)
                .putExtra("remind_expire", mUserInfo?.remind_expire ?: 0)
                .putExtra("remind_traffic", mUserInfo?.remind_traffic ?: 0)
                .putExtra("tg_group", mUserConfig?.telegram_discuss_link.orEmpty())
                .apply { startActivity(this) }
        }
        // The two loads run in parallel and may finish in either order; each one fills only its
        // own field.
        mPresenter?.userInfo()
        mPresenter?.userConfig()
    }

    override fun onUserInfo(bean: UserInfoBean) {
        mUserInfo = bean
        findViewById<MyTextView>(R.id.tv_email).text = bean.email
    }

    override fun onUserConfig(bean: UserConfigBean) {
        mUserConfig = bean
    }

    /**
     * When the server answered, the message is its raw error body. Parsing it as ApiResponse lets
     * the server's message be shown; content that fails to parse, or has no message, falls back to
     * the exception message.
     */
    override fun onError(e: ApiException.RespException) {
        val resp = try {
            GsonUtils.instance.gson.fromJson(e.message, ApiResponse::class.java)
        } catch (e1: Exception) {
            null
        }
        toastError(resp?.message ?: e.message)
    }
}
