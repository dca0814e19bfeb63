// Stand-in for UpdateAppUtils (not served): shows the update dialog and, on confirm, downloads the APK
// to apkSavePath/apkSaveName.
package update

import android.app.AlertDialog
import android.content.Context
import android.widget.Toast
import com.blankj.utilcode.util.ActivityUtils
import java.io.File
import kotlin.concurrent.thread
import model.UiConfig
import model.UpdateConfig
import okhttp3.OkHttpClient
import okhttp3.Request

object UpdateAppUtils {
    private lateinit var context: Context
    private var apkUrl = ""
    private var title = ""
    private var content = ""
    private var config = UpdateConfig()
    private var ui = UiConfig()

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun getInstance() = this

    fun apkUrl(url: String?) = apply { apkUrl = url.orEmpty() }

    fun updateTitle(title: String) = apply { this.title = title }

    fun updateContent(content: String) = apply { this.content = content }

    fun updateConfig(config: UpdateConfig) = apply { this.config = config }

    /**
     * Stored but never used, whereas the library styles its dialog from it.
     */
    fun uiConfig(config: UiConfig) = apply { ui = config }

    fun update() {
        val builder = AlertDialog.Builder(ActivityUtils.getTopActivity() ?: return)
            .setTitle(title)
            .setMessage(content)
            .setCancelable(!config.isForce)
            .setPositiveButton("立即更新") { _, _ -> download(apkUrl, File(config.apkSavePath, config.apkSaveName)) }
        if (!config.isForce) {
            builder.setNegativeButton("暂不更新", null)
        }
        builder.show()
    }

    /**
     * Only saves the file, with no progress dialog and no install step, whereas UpdateAppUtils
     * installs the APK once it is downloaded.
     */
    private fun download(url: String, file: File) {
        if (config.isShowDownloadingToast) {
            Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show()
        }
        thread {
            try {
                file.parentFile?.mkdirs()
                OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                    file.outputStream().use { response.body!!.byteStream().copyTo(it) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
