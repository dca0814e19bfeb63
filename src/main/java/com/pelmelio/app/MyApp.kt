/*
 * Sets up process-wide state when the app starts. attachBaseContext hands the app to Global first.
 * onCreate then publishes the instance as MyApp.context and runs initialization, which configures
 * locale, light theme, logging, MMKV storage, dialog styling and the updater, then branches on the
 * current process name. Context must be set before initialization, because MMKV's folder comes
 * from ENV.APP, which reads MyApp.context.
 */
package com.pelmelio.app

import android.app.Application
import android.content.Context

import androidx.appcompat.app.AppCompatDelegate

import com.blankj.utilcode.util.Utils
import com.github.gzuliyujiang.dialog.DialogColor
import com.github.gzuliyujiang.dialog.DialogConfig
import com.github.kr328.clash.common.Global
import com.github.kr328.clash.common.compat.getCurrentProcessName
import com.github.kr328.clash.common.log.Log
import com.github.kr328.clash.service.util.sendServiceRecreated
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy
import com.pelmelio.maomao.R
import com.pelmelio.remote.Remote
import com.tencent.mmkv.MMKV
import com.tencent.mmkv.MMKVLogLevel
import dagger.hilt.android.HiltAndroidApp

import java.util.Locale

import update.UpdateAppUtils

@HiltAndroidApp(Application::class)
class MyApp : Hilt_MyApp() {

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws because it is lateinit.
         */
        lateinit var context: MyApp//上下文
            private set
    }

    /**App 依赖初始化*/
    private fun initialization() {
        //本地化
        Locale.setDefault(Locale.CHINA)
        //夜间模式
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        // Register the application and its activity lifecycle callbacks with the utility library
        Utils.init(this)

        //log初始化
        val formatStrategy = PrettyFormatStrategy.newBuilder()
            .showThreadInfo(false)
            .methodCount(1)
            .tag("applog")
            .build()
        Logger.addLogAdapter(AndroidLogAdapter(formatStrategy))

        //mmkv初始化
        MMKV.initialize(this, ENV.APP.MMKV_CACHE_FOLDER, MMKVLogLevel.LevelNone)

        //弹窗样式配置
        DialogConfig.setDialogStyle(1)
        val dialogColor = DialogColor()
        dialogColor.cancelTextColor(R.color.black_6.asColor)
        dialogColor.okTextColor(R.color.blue_677.asColor)
        dialogColor.titleTextColor(R.color.black_6.asColor)
        DialogConfig.setDialogColor(dialogColor)

        //App更新初始化
        UpdateAppUtils.init(this)

        val process = getCurrentProcessName()
        Log.d("Process $process started")
        // Application.onCreate runs in each process of the app; only the main process, whose name
        // equals the package name, launches Remote, and any other process calls
        // sendServiceRecreated instead.
        if (process == packageName) {
            Remote.launch()
        } else {
            sendServiceRecreated(this)
        }
    }

    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate, so Global is ready before initialization starts.
        Global.init(this)
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        //App 依赖初始化
        initialization()
    }

    fun finalize() {
        Global.destroy()
    }
}
