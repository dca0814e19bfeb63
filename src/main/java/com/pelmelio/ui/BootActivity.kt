/*
 * Runs app start-up as a chain of callbacks. It shows a shimmering logo and asks the presenter for
 * candidate API addresses, then races a config request against every candidate to pick a base URL.
 * Next it loads control data, checks the license unless ENV.APP.PERMANENT is set, and routes to
 * the welcome, login or main screen. ConfigHelper.instance.baseUrl is the shared state: while it
 * is empty, failures show a retry-or-exit dialog, and once it is set, failures fall through to the
 * next step. Each blocking dialog stops the shimmer, and its retry restarts the shimmer and
 * repeats only the step that failed.
 */
package com.pelmelio.ui

import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.Gravity
import androidx.core.os.bundleOf
import coil.load
import com.facebook.shimmer.ShimmerFrameLayout
import com.github.kr328.clash.common.compat.fromHtmlCompat
import com.github.kr328.clash.common.log.Log
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ktx.immersionBar
import com.pelmelio.R
import com.pelmelio.app.AppManager
import com.pelmelio.app.ENV
import com.pelmelio.app.dateFormat
import com.pelmelio.app.asColor
import com.pelmelio.app.asString
import com.pelmelio.app.removeLinksUnderline
import com.pelmelio.base.BaseActivity
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.contract.BootContract
import com.pelmelio.mvp.model.AuthModel
import com.pelmelio.mvp.presenter.BootPresenter
import com.pelmelio.mvp.response.ApiBean
import com.pelmelio.mvp.response.ConfigBean
import com.pelmelio.mvp.response.ControlBean
import com.pelmelio.net.ApiException
import com.pelmelio.net.ApiResponse
import com.pelmelio.ui.login.LoginActivity
import com.pelmelio.utils.Des3Utils
import com.pelmelio.utils.GsonUtils
import com.pelmelio.utils.MainLooper
import com.pelmelio.utils.base64DecodeToString
import com.pelmelio.view.MyImageView
import com.pelmelio.view.MyTextView
import com.pelmelio.view.TipsDialog
import java.io.IOException
import java.util.concurrent.CountDownLatch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class BootActivity : BaseActivity<BootPresenter>(), BootContract.View {

    /**
     * Appended to every candidate address for the race, and stripped off again both when the
     * winning base URL is saved and when latency is logged, so the saved value is the bare
     * address.
     */
    private val requestPath = "/api/v1/guest/comm/config"

    /**
     * Built on first use inside asyncRequest and shared by every candidate call. The interceptor
     * logs each address with its round trip: the nanoTime difference divided by 1e6, so
     * 250,000,000 ns logs as 250ms. It logs only when chain.proceed returns; if it throws, the
     * exception passes on with no log line.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val t1 = System.nanoTime()
                    val response = chain.proceed(chain.request())
                    val diff = (System.nanoTime() - t1) / 1e6
                    Log.d("API地址:${chain.request().url.toString().replace(requestPath, "")},延迟:${diff.toLong()}ms")
                    return response
                }
            })
            .build()
    }

    /**
     * Full-screen splash: the status bar is made transparent and the navigation bar is hidden for
     * this screen.
     */
    override fun initStatusBar() {
        immersionBar {
            transparentStatusBar()
            hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR)
        }
    }

    /**
     * Applies the theme as a side effect before handing back the layout id.
     */
    override fun initLayoutId(): Int {
        setTheme(com.pelmelio.maomao.R.style.Theme_Pelmelio)
        return com.pelmelio.maomao.R.layout.activity_boot
    }

    /**
     * Entry point of the boot chain. The second crossfade call sets the fade duration to 1000 ms.
     */
    override fun initView() {
        (findViewById<MyImageView>(R.id.iv)).load(com.pelmelio.maomao.R.mipmap.ic_launcher_round) {
            crossfade(true)
            crossfade(1000)
        }
        (findViewById<ShimmerFrameLayout>(R.id.shimmer)).startShimmer()
        // The address list this requests is handled by onApi below.
        mPresenter?.api()
    }

    /**
     * A null bean and a null or empty address list are treated alike: the shimmer stops and a
     * dialog offers exit or a retry of presenter.api.
     */
    override fun onApi(bean: ApiBean?) {
        val remote = bean?.api
        if (remote.isNullOrEmpty()) {
            (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
            TipsDialog(this).show {
                content("接口地址获取失败，请重试")
                negative("退出") {
                    AppManager.exit(this@BootActivity)
                }
                positive("重试") {
                    (this@BootActivity.findViewById<ShimmerFrameLayout>(R.id.shimmer)).showShimmer(true)
                    mPresenter?.api()
                }
            }
            return
        }
        // Saves the whole bean before the race starts, so the address data is stored even if every
        // candidate then fails.
        if (bean != null) {
            ConfigHelper.instance.saveApiData(bean)
        }
        // remote is known non-null and non-empty here because of the early return above.
        asyncRequest(remote)
    }

    /**
     * Enqueues one call per address at once, and the latch counts finished calls. The error tips
     * appear only when the last call finishes with no winner. Example with three addresses: the
     * first fails (count 2), the second validates (count 1), so check turns true, the base URL is
     * saved and the third is cancelled. The cancelled call's onFailure brings the count to 0, but
     * check is true, so no tips appear.
     */
    private fun asyncRequest(addresses: List<String>) {
        val count = CountDownLatch(addresses.size)
        // Set by the first response that passes validation; later valid responses are ignored, and
        // the error tips are suppressed once it is set. Callbacks hold the latch's lock, so each
        // counts down and decides in one step.
        var check = false
        // Holds every enqueued call so the winner can cancel the rest.
        val callList = mutableListOf<Call>()
        addresses.forEach {
            // Entries not starting with "http" are Base64-encoded addresses
            val url = if (it.startsWith("http")) it else it.base64DecodeToString().trim()
            val request = Request.Builder()
                .url("${url}${requestPath}")
                .header("User-Agent", "Pelmelio/" + com.pelmelio.maomao.R.string.release_name.asString)
                .build()
            val call = client.newCall(request)
            callList.add(call)
            call.enqueue(object : Callback {
                // Runs on an OkHttp callback thread. Cancelled calls also arrive here, and they
                // count down like real failures.
                override fun onFailure(call: Call, e: IOException) = synchronized(count) {
                    try {
                        count.countDown()
                        if (count.count == 0L && !check) {
                            requestApiErrorTips()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // The return inside synchronized leaves onResponse at once. response.use closes
                // the body on every path, including that early return and thrown exceptions.
                override fun onResponse(call: Call, response: Response): Unit = synchronized(count) {
                    try {
                        count.countDown()
                        response.use {
                            if (!response.isSuccessful) {
                                if (count.count == 0L && !check) {
                                    requestApiErrorTips()
                                }
                                return
                            }
                            // string() reads the whole body into memory before parsing.
                            if (validateResponse(response.body!!.string())) {
                                if (!check) {
                                    check = true
                                    // The request URL still carries requestPath; requestApiSuccess
                                    // removes it before saving.
                                    requestApiSuccess(call.request().url.toString())
                                    // Called while the latch lock is held, so no other callback
                                    // can decide in between.
                                    cancelOtherRequests(callList, call)
                                }
                            } else {
                                if (count.count == 0L && !check) {
                                    requestApiErrorTips()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // An unreadable or malformed answer is a failed address like any other.
                        if (count.count == 0L && !check) {
                            requestApiErrorTips()
                        }
                    }
                }

            })
        }
    }

    /**
     * Skips the winning call and any call already cancelled, so each loser is cancelled once.
     */
    private fun cancelOtherRequests(list: List<Call>, call: Call) {
        list.filter {
            it != call && !it.isCanceled()
        }.forEach {
            it.cancel()
        }
    }

    /**
     * Runs on the OkHttp callback thread with the latch lock held, and requests control data from
     * there.
     */
    private fun requestApiSuccess(url: String) {
        ConfigHelper.instance.saveBaseUrl(url.replace(requestPath, ""))
        mPresenter?.control()
    }

    /**
     * A response counts as valid only if it parses as ApiResponse<ConfigBean> with non-null data.
     * Malformed JSON makes Gson throw, and an empty body yields a null result that fails on
     * access; both propagate to the caller's catch, which shows the error tips for the last call.
     */
    private fun validateResponse(response: String): Boolean {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson parses data as
        // ConfigBean rather than as an untyped map.
        val type = object : TypeToken<ApiResponse<ConfigBean>>() {}.type
        val result: ApiResponse<ConfigBean> = GsonUtils.instance.gson.fromJson(response, type)
        return result.data != null
    }

    /**
     * Posts to the UI thread because it is called from network callbacks. If ConfigHelper has no
     * base URL, it shows the retry-or-exit dialog. Otherwise it carries on to control data with
     * the base URL ConfigHelper already holds.
     */
    private fun requestApiErrorTips() {
        MainLooper.instance.runOnUiThread {
            if (ConfigHelper.instance.baseUrl.isEmpty()) {
                (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
                TipsDialog(this).show {
                    content("接口地址获取失败，请重试")
                    negative("退出") {
                        AppManager.exit(this@BootActivity)
                    }
                    positive("重试") {
                        (this@BootActivity.findViewById<ShimmerFrameLayout>(R.id.shimmer)).showShimmer(true)
                        mPresenter?.api()
                    }
                }
                return@runOnUiThread
            }
            mPresenter?.control()
        }
    }

    /**
     * Same rule as requestApiErrorTips, run directly on the calling thread: with no base URL the
     * user retries the address step, and otherwise boot continues to control data.
     */
    override fun onApiError(e: ApiException.RespException) {
        if (ConfigHelper.instance.baseUrl.isEmpty()) {
            (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
            TipsDialog(this).show {
                content("接口地址获取失败，请重试")
                negative("退出") {
                    AppManager.exit(this@BootActivity)
                }
                positive("重试") {
                    (this@BootActivity.findViewById<ShimmerFrameLayout>(R.id.shimmer)).showShimmer(true)
                    mPresenter?.api()
                }
            }
            return
        }
        mPresenter?.control()
    }

    /**
     * Order matters: the license check comes first (unless permanent), then control data is saved,
     * then routing happens. Either license failure offers only exit, while a save failure offers a
     * retry of the control step alone.
     */
    override fun onControl(bean: ControlBean?) {
        if (!ENV.APP.PERMANENT) {
            // The decrypted license is parsed as JSON into AuthModel. A parse exception yields
            // null, and so does empty input.
            val license = Des3Utils.decrypt(bean?.license)
            val model = try {
                GsonUtils.instance.gson.fromJson(license, AuthModel::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (model == null) {
                (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
                TipsDialog(this).show {
                    content("当前客户端未授权，请联系客服")
                    hideNegative()
                    positive("好的") {
                        AppManager.exit(this@BootActivity)
                    }
                }
                return
            } else {
                // A missing expiry is logged as the formatted value of 0.
                Log.e("授权域名=${model.domain},到期=${(model.expired ?: 0L).dateFormat()}")
                // This is a plain string comparison with the saved base URL, so the licensed
                // domain has to match it exactly, including scheme and any trailing slash.
                if (model.domain != ConfigHelper.instance.baseUrl) {
                    (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
                    TipsDialog(this).show {
                        content("客户端授权无效，请联系客服")
                        hideNegative()
                        positive("好的") {
                            AppManager.exit(this@BootActivity)
                        }
                    }
                    return
                }
            }
        }
        // When this returns false, the retry calls presenter.control again rather than repeating
        // the address race.
        if (!ConfigHelper.instance.saveControlData(bean)) {
            (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
            TipsDialog(this).show {
                content("云端配置处理失败，请重试")
                negative("退出") {
                    AppManager.exit(this@BootActivity)
                }
                positive("重试") {
                    (this@BootActivity.findViewById<ShimmerFrameLayout>(R.id.shimmer)).showShimmer(true)
                    mPresenter?.control()
                }
            }
            return
        }
        // Set when the agreements dialog is shown, so the direct jump below is skipped and the
        // dialog's buttons decide what happens next.
        var nextActivity = false
        if (ConfigHelper.instance.firstStart) {
            (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
            val agreements = bean?.agreements
            // A null show flag counts as shown. The agreements are skipped only when show is
            // explicitly false, or when the agreements or their content are missing or empty.
            if (agreements != null && agreements.show != false && !agreements.content.isNullOrEmpty()) {
                nextActivity = true
                TipsDialog(this).show {
                    title(agreements.title.orEmpty())
                    (findViewById<MyTextView>(R.id.tv_content)).apply {
                        // The content is HTML, and LinkMovementMethod makes its links tappable
                        // inside the dialog.
                        text = fromHtmlCompat(agreements.content.orEmpty())
                        movementMethod = LinkMovementMethod.getInstance()
                        setLinkTextColor(com.pelmelio.maomao.R.color.blue_677.asColor)
                        gravity = Gravity.START
                        removeLinksUnderline()
                    }
                    negative("不同意") {
                        AppManager.exit(this@BootActivity)
                    }
                    positive("同意") {
                        Intent(this@BootActivity, WelcomeActivity::class.java)
                            .putExtras(bundleOf())
                            .apply {
                                startActivity(this)
                            }
                        this@BootActivity.finish()
                    }
                }
            }
            if (!nextActivity) {
                Intent(this, WelcomeActivity::class.java)
                    .putExtras(bundleOf())
                    .apply {
                        startActivity(this)
                    }
                finish()
            }
            // On first start the login check below never runs here; WelcomeActivity comes next
            // instead.
            return
        }

        // No stored auth sends the user to login; otherwise the server is asked whether the
        // session is still valid.
        if (UserHelper.instance.auth.length == 0) {
            (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
            Intent(this, LoginActivity::class.java)
                .putExtras(bundleOf())
                .apply {
                    startActivity(this)
                }
            finish()
        } else {
            mPresenter?.checkLogin()
        }
    }

    /**
     * Fallback when control data cannot be fetched. With no base URL, it retries the address step.
     * Otherwise it checks the license from previously stored control data and skips both saving
     * and the first-start agreement flow.
     */
    override fun onControlError(e: ApiException.RespException) {
        val url = ConfigHelper.instance.baseUrl
        if (url.isEmpty()) {
            (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
            TipsDialog(this).show {
                (findViewById<MyTextView>(R.id.tv_content)).run {
                    text = "接口地址获取失败，请重试"
                }
                negative("退出") {
                    AppManager.exit(this@BootActivity)
                }
                positive("重试") {
                    (this@BootActivity.findViewById<ShimmerFrameLayout>(R.id.shimmer)).showShimmer(true)
                    mPresenter?.api()
                }
            }
            return
        }
        if (!ENV.APP.PERMANENT) {
            // The license comes from ConfigHelper's stored control data, since this path has no
            // fresh bean.
            val license = Des3Utils.decrypt(ConfigHelper.instance.controlData?.license)
            val model = try {
                GsonUtils.instance.gson.fromJson(license, AuthModel::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (model == null) {
                (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
                TipsDialog(this).show {
                    content("当前客户端未授权，请联系客服")
                    hideNegative()
                    positive("好的") {
                        AppManager.exit(this@BootActivity)
                    }
                }
                return
            } else {
                Log.e("授权域名=${model.domain},到期=${(model.expired ?: 0L).dateFormat()}")
                if (model.domain != ConfigHelper.instance.baseUrl) {
                    (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
                    TipsDialog(this).show {
                        content("客户端授权无效，请联系客服")
                        hideNegative()
                        positive("好的") {
                            AppManager.exit(this@BootActivity)
                        }
                    }
                    return
                }
            }
        }

        if (UserHelper.instance.auth.length == 0) {
            (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
            Intent(this, LoginActivity::class.java)
                .putExtras(bundleOf())
                .apply {
                    startActivity(this)
                }
            finish()
        } else {
            mPresenter?.checkLogin()
        }
    }

    /**
     * Always ends boot: stops the shimmer, opens the main screen or login, and finishes this
     * activity.
     */
    override fun onCheckLogin(isLogin: Boolean) {
        (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
        if (isLogin) {
            Intent(this, MainActivity::class.java)
                .putExtras(bundleOf())
                .apply {
                    startActivity(this)
                }
        } else {
            Intent(this, LoginActivity::class.java)
                .putExtras(bundleOf())
                .apply {
                    startActivity(this)
                }
        }
        finish()
    }

    /**
     * Stored auth and token together are enough to enter the main screen even when the check
     * fails. Only when either is empty does the server message (empty if null) appear, with a
     * retry of checkLogin.
     */
    override fun onCheckLoginError(e: ApiException.RespException) {
        (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
        val auth = UserHelper.instance.auth
        val token = UserHelper.instance.token
        if (auth.isNotEmpty() && token.isNotEmpty()) {
            Intent(this, MainActivity::class.java)
                .putExtras(bundleOf())
                .apply {
                    startActivity(this)
                }
            finish()
            return
        }
        TipsDialog(this).show {
            content(e.message.orEmpty())
            negative("退出") {
                AppManager.exit(this@BootActivity)
            }
            positive("重试") {
                (this@BootActivity.findViewById<ShimmerFrameLayout>(R.id.shimmer)).showShimmer(true)
                mPresenter?.checkLogin()
            }
        }
    }

    override fun createPresenter(): BootPresenter {
        return BootPresenter(this)
    }

    /**
     * Stops the shimmer animation after the base class has run its own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        (findViewById<ShimmerFrameLayout>(R.id.shimmer)).stopShimmer()
    }
}
