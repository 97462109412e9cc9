/*
 * Switch whose constructor loads a typeface from the asset path named by a string resource and
 * applies it. If any exception is thrown, the default typeface stays.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.appcompat.widget.SwitchCompat

import com.teltavio.lollipop.R

class CustomFontSwitch(context: Context, attrs: AttributeSet) : SwitchCompat(context, attrs) {

    init {
        try {
            val typeface = Typeface.createFromAsset(context.assets,
                    context.getString(R.string.custom_font_name))
            setTypeface(typeface)
        } catch (ignored: Exception) {
        }
    }
}
