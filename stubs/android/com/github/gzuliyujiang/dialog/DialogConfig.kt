// Stand-in for AndroidPicker's dialog settings (not served): keeps the style and colours it is given.
package com.github.gzuliyujiang.dialog

class DialogColor {
    private val colors = mutableMapOf<String, Int>()

    fun cancelTextColor(color: Int) = apply { colors["cancel"] = color }

    fun okTextColor(color: Int) = apply { colors["ok"] = color }

    fun titleTextColor(color: Int) = apply { colors["title"] = color }
}

object DialogConfig {
    private var style = 0
    private var color = DialogColor()

    /**
     * Stored but never read here, whereas AndroidPicker's pickers take their style from it.
     */
    fun setDialogStyle(style: Int) {
        this.style = style
    }

    fun setDialogColor(color: DialogColor) {
        this.color = color
    }
}
