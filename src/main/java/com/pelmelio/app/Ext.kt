/*
 * Small extensions shared across screens. The resource helpers go through MyApp.context, so
 * callers need no Context of their own. urlSubDomain and urlSubPath split at the same index from
 * pathStart, so joined together they always give back the input string.
 */
package com.pelmelio.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.URLSpan
import android.util.DisplayMetrics
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

val Int.asString: String
    get() = MyApp.context.getString(this)

val Int.asColor: Int
    get() = ContextCompat.getColor(MyApp.context, this)

val displayMetrics: DisplayMetrics
    get() = MyApp.context.resources.displayMetrics

/**时间戳（秒）格式化*/
fun Long.dateFormat(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(this * 1000))

/**"https://a.com:8443/p/q" 的 "https://a.com:8443" 部分*/
fun String.urlSubDomain() = substring(0, pathStart())

/**"https://a.com:8443/p/q" 的 "/p/q" 部分*/
fun String.urlSubPath() = substring(pathStart())

private fun String.pathStart(): Int {
    val host = indexOf("://").let { if (it < 0) 0 else it + 3 }
    return indexOf('/', host).let { if (it < 0) length else it }
}

/**
 * Copies the text into a SpannableString and lays a style that turns underlining off over each
 * URLSpan's range. The URLSpans themselves stay in place. The text must be reassigned because only
 * the copy was changed.
 */
fun TextView.removeLinksUnderline() {
    val spannable = SpannableString(text)
    spannable.getSpans(0, spannable.length, URLSpan::class.java).forEach {
        val noUnderline = object : CharacterStyle() {
            override fun updateDrawState(tp: TextPaint) {
                tp.isUnderlineText = false
            }
        }
        spannable.setSpan(noUnderline, spannable.getSpanStart(it), spannable.getSpanEnd(it), 0)
    }
    text = spannable
}

/**给定版本是否比当前版本新*/
fun compareVersion(version: String?): Boolean {
    // Missing or non-numeric parts count as 0, and the shorter list is padded with zeros, so "1.2"
    // equals "1.2.0" and the result is false.
    val new = version.orEmpty().split(".").map { it.trim().toIntOrNull() ?: 0 }
    val current = ENV.APP.VERSION_NAME.split(".").map { it.toInt() }
    // The first part that differs decides. Against a current version of 1.2.3, "1.3" gives diff 1
    // at index 1 and returns true; "1.2.3" never differs and falls through to false.
    for (i in 0 until maxOf(new.size, current.size)) {
        val diff = new.getOrElse(i) { 0 } - current.getOrElse(i) { 0 }
        if (diff != 0) {
            return diff > 0
        }
    }
    return false
}

/**
 * FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start the viewer. If no app can handle the
 * URI, the exception is turned into a toast.
 */
fun Context.openBrowserUrl(url: String?) {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        toastError("无法打开链接")
    }
}

/**
 * Behaves the same as toastSuccess: a short toast of msg.
 */
fun Context.toastError(msg: String?) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

fun Context.toastSuccess(msg: String?) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
