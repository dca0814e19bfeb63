/*
 * Login screen. It prefills the last email and sends the trimmed email with the untrimmed
 * password, so spaces inside the password are kept. On success it opens MainActivity and finishes,
 * so back does not return to login.
 */
package com.pelmelio.ui.login

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.pelmelio.R
import com.pelmelio.app.toastError
import com.pelmelio.base.BaseActivity
import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.contract.LoginContract
import com.pelmelio.mvp.presenter.LoginPresenter
import com.pelmelio.net.ApiException
import com.pelmelio.net.ApiResponse
import com.pelmelio.ui.MainActivity
import com.pelmelio.utils.GsonUtils

class LoginActivity : BaseActivity<LoginPresenter>(), LoginContract.View {

    override fun initLayoutId() = com.pelmelio.maomao.R.layout.activity_login

    override fun createPresenter() = LoginPresenter(this)

    override fun initView() {
        findViewById<EditText>(R.id.et_email).setText(UserHelper.instance.lastLoggedEmail)
        findViewById<View>(R.id.btn_login).setOnClickListener {
            mPresenter?.login(
                findViewById<EditText>(R.id.et_email).text.toString().trim(),
                findViewById<EditText>(R.id.et_password).text.toString()
            )
        }
    }

    override fun onLogin() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onLoginError(e: ApiException.RespException) {
        val resp = try {
            GsonUtils.instance.gson.fromJson(e.message, ApiResponse::class.java)
        } catch (e1: Exception) {
            null
        }
        // Shows the most specific message it finds: the last email error, else the last password
        // error, else the server message, else the raw text. For {"errors":{"password":["a","b"]}}
        // it shows "b".
        toastError(resp?.errors?.email?.last() ?: resp?.errors?.password?.last() ?: resp?.message ?: e.message)
    }
}
