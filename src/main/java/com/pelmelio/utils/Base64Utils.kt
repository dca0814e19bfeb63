/*
 * Decodes Base64 as UTF-8 text; malformed input yields an empty string instead of throwing.
 */
package com.pelmelio.utils

import android.util.Base64

fun String.base64DecodeToString() = try {
    String(Base64.decode(this, Base64.DEFAULT), Charsets.UTF_8)
} catch (e: IllegalArgumentException) {
    ""
}
