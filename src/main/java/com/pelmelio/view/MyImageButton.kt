/*
 * Its generated constructors default to the platform imageButtonStyle, the same default the base
 * class uses when inflated from XML.
 */
package com.pelmelio.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

class MyImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.imageButtonStyle
) : AppCompatImageButton(context, attrs, defStyleAttr)
