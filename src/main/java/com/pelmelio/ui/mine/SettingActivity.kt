/*
 * Runs the settings screen: it sets two reminder switches from intent extras and shows the group
 * and agreement links only when their values are non-empty. Switch changes, password changes and
 * the version check go to SettingPresenter, which reports back through the SettingContract.View
 * callbacks below. A failed switch update puts the switch back with its listener detached, so the
 * revert does not send another request. A newer version is handled either by a dialog that opens
 * the download page in a browser or by an in-app download through UpdateAppUtils, as remote
 * control data decides. A long press on the build-time row shows configuration details, but only
 * to admin users.
 */
package com.pelmelio.ui.mine

import android.view.Gravity
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible

import com.gyf.immersionbar.ImmersionBar
import com.lihang.ShadowLayout
import com.pelmelio.R
import com.pelmelio.app.ENV
import com.pelmelio.app.asString
import com.pelmelio.app.compareVersion
import com.pelmelio.app.dateFormat
import com.pelmelio.app.openBrowserUrl
import com.pelmelio.app.toastError
import com.pelmelio.app.toastSuccess
import com.pelmelio.base.BaseActivity
import com.pelmelio.helper.ConfigHelper
import com.pelmelio.helper.UserHelper
import com.pelmelio.mvp.contract.SettingContract
import com.pelmelio.mvp.model.AuthModel
import com.pelmelio.mvp.presenter.SettingPresenter
import com.pelmelio.mvp.request.UserUpdateRequest
import com.pelmelio.mvp.response.VersionBean
import com.pelmelio.net.ApiException
import com.pelmelio.net.ApiResponse
import com.pelmelio.utils.DateUtils
import com.pelmelio.utils.Des3Utils
import com.pelmelio.utils.GsonUtils
import com.pelmelio.utils.ProductUtils
import com.pelmelio.view.MyImageButton
import com.pelmelio.view.MyTextView
import com.pelmelio.view.TipsDialog

import model.UiConfig
import model.UpdateConfig

import update.UpdateAppUtils

class SettingActivity : BaseActivity<SettingPresenter>(), SettingContract.View, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The extras are read lazily, on first use. A missing extra gives 0, so the switch starts off;
     * only exactly 1 turns it on.
     */
    private val mRemindExpire by lazy { intent.getIntExtra("remind_expire", 0) }
    private val mRemindTraffic by lazy { intent.getIntExtra("remind_traffic", 0) }
    /**
     * A missing group link becomes empty, which hides ll_other in initView and leaves nothing to
     * open.
     */
    private val mTgGroup by lazy { intent.getStringExtra("tg_group") ?: "" }
    /**
     * Filled in initView only when control data enables agreements and the link is non-empty;
     * otherwise it stays empty and the matching entry stays hidden.
     */
    private var mServiceLink = ""
    private var mPrivacyLink = ""

    override fun initLayoutId() = com.pelmelio.maomao.R.layout.activity_setting

    override fun initStatusBar() {
        super.initStatusBar()
        ImmersionBar.setStatusBarView(this, findViewById<View>(R.id.status_bar_view))
    }

    override fun initView() {
        // title
        findViewById<MyTextView>(R.id.tv_title).text = "其他设置"
        findViewById<MyImageButton>(R.id.ib_right).visibility = View.GONE
        // content
        findViewById<SwitchCompat>(R.id.switch_expired).isChecked = mRemindExpire == 1
        findViewById<SwitchCompat>(R.id.switch_traffic).isChecked = mRemindTraffic == 1
        findViewById<LinearLayoutCompat>(R.id.ll_other).isVisible = mTgGroup.isNotEmpty()
        findViewById<MyTextView>(R.id.tv_version).text = ENV.APP.VERSION_NAME
        findViewById<MyTextView>(R.id.tv_build_time).text = com.pelmelio.maomao.R.string.build_time.asString
        // Both agreement entries start hidden, and only the block below reveals them. For example,
        // show = true with an empty privacyLink reveals only the service entry.
        findViewById<MyTextView>(R.id.tv_agreement_service).isVisible = false
        findViewById<MyTextView>(R.id.tv_agreement_privacy).isVisible = false
        ConfigHelper.instance.controlData?.agreements?.also { agreements ->
            if (agreements.show == true) {
                if (agreements.serviceLink?.isNotEmpty() == true) {
                    mServiceLink = agreements.serviceLink ?: ""
                    findViewById<MyTextView>(R.id.tv_agreement_service).isVisible = true
                }
                if (agreements.privacyLink?.isNotEmpty() == true) {
                    mPrivacyLink = agreements.privacyLink ?: ""
                    findViewById<MyTextView>(R.id.tv_agreement_privacy).isVisible = true
                }
            }
        }
        // listener
        findViewById<MyImageButton>(R.id.ib_back).setOnClickListener(this)
        findViewById<MyTextView>(R.id.tv_change_pwd).setOnClickListener(this)
        findViewById<LinearLayoutCompat>(R.id.ll_version).setOnClickListener(this)
        findViewById<ShadowLayout>(R.id.sl_tg_group).setOnClickListener(this)
        findViewById<MyTextView>(R.id.tv_agreement_service).setOnClickListener(this)
        findViewById<MyTextView>(R.id.tv_agreement_privacy).setOnClickListener(this)
        findViewById<SwitchCompat>(R.id.switch_expired).setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.switch_traffic).setOnCheckedChangeListener(this)
        // long press shows authorization details to admins only
        findViewById<LinearLayoutCompat>(R.id.ll_build_time).setOnLongClickListener {
            // For non-admins the handler still returns true, so the long press is consumed and no
            // dialog appears.
            if (UserHelper.instance.admin.not()) {
                return@setOnLongClickListener true
            }
            val content = mutableListOf<String>()
            content.add("Application ID：\ncom.pelmelio.corcol\n")
            content.add("Authorization Type：\n${if (ENV.APP.PERMANENT) "永久版" else "月付版"}\n")
            content.add("API Domain：\n${ConfigHelper.instance.baseUrl}\n")
            // Only non-permanent builds show an expiration. The license from control data is
            // decrypted and parsed into AuthModel, and any failure yields null, so 0L is formatted
            // instead.
            if (ENV.APP.PERMANENT.not()) {
                val auth = try {
                    GsonUtils.instance.gson.fromJson(
                        Des3Utils.decrypt(ConfigHelper.instance.controlData?.license),
                        AuthModel::class.java
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                content.add("Expiration Time：\n${(auth?.expired ?: 0L).dateFormat()}\n")
            }
            content.add("API Primary：\n${ProductUtils.item.url}\n")
            content.add("API Spare：\n${ProductUtils.item.spa}\n")
            content.add("SUB URL：\n${ConfigHelper.instance.subUrl}\n")
            // Inside the show block the dialog's content view is left-aligned and made selectable,
            // so the listed values can be copied.
            TipsDialog(this).show {
                title("Authorization Information")
                content(content.joinToString("\n"))
                hidePositive()
                negative("OK")
                findViewById<MyTextView>(R.id.tv_content).gravity = Gravity.START
                findViewById<MyTextView>(R.id.tv_content).setTextIsSelectable(true)
            }
            true
        }
    }

    /**
     * isChecked is the state to restore, which onCheckedChanged passes as the inverse of the
     * user's choice. The listener is removed while restoring, so the revert does not call
     * onCheckedChanged and send a second request, and it is reattached afterwards.
     */
    override fun onUserUpdate(success: Boolean, cb: CompoundButton?, isChecked: Boolean) {
        if (success.not()) {
            toastError("操作失败，请重试")
            cb?.setOnCheckedChangeListener(null)
            cb?.isChecked = isChecked
            cb?.setOnCheckedChangeListener(this)
        }
    }

    /**
     * The error body in e.message is parsed as ApiResponse. The toast shows the first non-null of:
     * the last email error, the last password error, the response message, the raw message. If
     * parsing fails, resp is null and the raw message is shown. The switch is then reverted the
     * same way as a plain failure.
     */
    override fun onUserUpdateError(e: ApiException.RespException, cb: CompoundButton?, isChecked: Boolean) {
        val resp = try {
            GsonUtils.instance.gson.fromJson(
                e.message,
                ApiResponse::class.java
            )
        } catch (e1: Exception) {
            e1.printStackTrace()
            null
        }
        toastError(
            resp?.errors?.email?.last() ?: resp?.errors?.password?.last() ?: resp?.message ?: e.message
        )
        cb?.setOnCheckedChangeListener(null)
        cb?.isChecked = isChecked
        cb?.setOnCheckedChangeListener(this)
    }

    override fun onVersion(bean: VersionBean) {
        // Only when compareVersion reports the server version as newer is an update offered;
        // otherwise the user is told the app is current.
        if (compareVersion(bean.android_version)) {
            if (ConfigHelper.instance.controlData?.versionUpdateJump == true) {
                TipsDialog(this).show {
                    title("发现新版本")
                    content(
                        """
                        当前版本：${ENV.APP.VERSION_NAME}
                        最新版本：${bean.android_version}
                        是否跳转至下载页？
                        """.trimIndent()
                    )
                    // keep falls back to true when the control data or its force flag is missing.
                    // The negative button, though, is hidden only when the flag is explicitly
                    // true.
                    positive(keep = ConfigHelper.instance.controlData?.versionUpdateForce ?: true) {
                        openBrowserUrl(bean.android_download_url)
                    }
                    if (ConfigHelper.instance.controlData?.versionUpdateForce == true) {
                        hideNegative()
                    }
                }
            } else {
                // The in-app download path. Here a missing force flag counts as false, unlike the
                // dialog path above.
                val uiConfig = UiConfig()
                uiConfig.uiType = "PLENTIFUL"
                uiConfig.titleTextSize = 18f
                val updateConfig = UpdateConfig()
                updateConfig.isDebug = false
                updateConfig.isForce = ConfigHelper.instance.controlData?.versionUpdateForce ?: false
                updateConfig.apkSavePath = ENV.APP.UPDATE_APK_CACHE_FOLDER
                // The current millisecond time is used as the file name, so each download is saved
                // under a new name in the update cache folder.
                updateConfig.apkSaveName = DateUtils.currentTimeMillis().toString()
                updateConfig.isShowNotification = false
                updateConfig.setNotifyImgRes(com.pelmelio.maomao.R.mipmap.ic_launcher)
                updateConfig.isShowDownloadingToast = true
                updateConfig.isAlwaysShowDownLoadDialog = true
                UpdateAppUtils
                    .getInstance()
                    .apkUrl(bean.android_download_url)
                    .updateTitle("发现新版本")
                    .updateContent(
                        """
                        当前版本：${ENV.APP.VERSION_NAME}
                        最新版本：${bean.android_version}
                        """.trimIndent()
                    )
                    .updateConfig(updateConfig)
                    .uiConfig(uiConfig)
                    .update()
            }
        } else {
            toastSuccess("已是最新版本")
        }
    }

    override fun onVersionError(e: ApiException.RespException) {
        val resp = try {
            GsonUtils.instance.gson.fromJson(
                e.message,
                ApiResponse::class.java
            )
        } catch (e1: Exception) {
            e1.printStackTrace()
            null
        }
        toastError(
            resp?.errors?.email?.last() ?: resp?.errors?.password?.last() ?: resp?.message ?: e.message
        )
    }

    /**
     * The dialog comes back from the presenter's changePwd call. It is dismissed only on success,
     * so after a failure it stays open for another try.
     */
    override fun onChangePwd(success: Boolean, dialog: ChangePwdDialog) {
        if (success) {
            toastSuccess("修改成功")
            dialog.dismiss()
        } else {
            toastError("修改失败，请重试")
        }
    }

    /**
     * The same parsing and fallback as for the other errors, but it checks old_password and then
     * new_password errors first.
     */
    override fun onChangePwdError(e: ApiException.RespException) {
        val resp = try {
            GsonUtils.instance.gson.fromJson(
                e.message,
                ApiResponse::class.java
            )
        } catch (e1: Exception) {
            e1.printStackTrace()
            null
        }
        toastError(
            resp?.errors?.old_password?.last() ?: resp?.errors?.new_password?.last() ?: resp?.message ?: e.message
        )
    }

    override fun createPresenter() = SettingPresenter(this)

    /**
     * The switch is matched by comparing it with the views found by id. The request carries only
     * the changed field, as 1 or 0, and the third argument, !isChecked, is the state the failure
     * callbacks restore.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView) {
            findViewById<SwitchCompat>(R.id.switch_expired) -> {
                mPresenter?.userUpdate(
                    UserUpdateRequest().also {
                        it.remind_expire = if (isChecked) 1 else 0
                    },
                    buttonView,
                    !isChecked
                )
            }
            findViewById<SwitchCompat>(R.id.switch_traffic) -> {
                mPresenter?.userUpdate(
                    UserUpdateRequest().also {
                        it.remind_traffic = if (isChecked) 1 else 0
                    },
                    buttonView,
                    !isChecked
                )
            }
        }
    }

    /**
     * Each branch compares the clicked view with the one found by id, so the first match handles
     * the click.
     */
    override fun onClick(v: View) {
        when (v) {
            findViewById<MyImageButton>(R.id.ib_back) -> {
                onBackPressed()
            }
            findViewById<MyTextView>(R.id.tv_change_pwd) -> {
                // Inside the show block, this is the dialog itself; it is passed on so onChangePwd
                // can dismiss it after a successful change.
                ChangePwdDialog(this).show {
                    positive { oldPassword, newPassword ->
                        mPresenter?.changePwd(oldPassword, newPassword, this)
                    }
                }
            }
            findViewById<LinearLayoutCompat>(R.id.ll_version) -> {
                mPresenter?.version()
            }
            findViewById<ShadowLayout>(R.id.sl_tg_group) -> {
                // This entry is visible only when mTgGroup is non-empty, and the agreement links
                // below likewise open only when initView has revealed their entries.
                openBrowserUrl(mTgGroup)
            }
            findViewById<MyTextView>(R.id.tv_agreement_service) -> {
                openBrowserUrl(mServiceLink)
            }
            findViewById<MyTextView>(R.id.tv_agreement_privacy) -> {
                openBrowserUrl(mPrivacyLink)
            }
        }
    }
}
