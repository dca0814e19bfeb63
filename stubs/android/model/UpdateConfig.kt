// Stand-in for UpdateAppUtils' settings (not served): the fields the app sets.
package model

class UiConfig {
    var uiType = ""
    var titleTextSize: Float? = null
}

class UpdateConfig {
    var isDebug = false
    var isForce = false
    var apkSavePath = ""
    var apkSaveName = ""
    /**
     * Never read here, whereas the library shows a download notification when this is set.
     */
    var isShowNotification = false
    var isShowDownloadingToast = false
    var isAlwaysShowDownLoadDialog = false
    private var notifyImgRes = 0

    fun setNotifyImgRes(res: Int) {
        notifyImgRes = res
    }
}
