// Stand-in for ShadowLayout (not served): a plain FrameLayout, drawn without a shadow.
package com.lihang

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ShadowLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
