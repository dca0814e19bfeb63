/*
 * Wall-clock milliseconds, which jump if the device clock is changed.
 */
package com.pelmelio.utils

object DateUtils {
    fun currentTimeMillis() = System.currentTimeMillis()
}
