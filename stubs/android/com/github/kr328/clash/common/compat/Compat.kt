// Stand-in for the VPN core library's compat helpers (not served).
package com.github.kr328.clash.common.compat

import android.app.Application
import android.text.Html
import android.text.Spanned

fun getCurrentProcessName(): String = Application.getProcessName()

fun fromHtmlCompat(content: String): Spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT)
