package com.teltavio.lollipop.widget

import android.content.Context
import android.view.View
import com.teltavio.lollipop.R

/**
 * Gives a setting row its rounded-corner background by position in its group: "top", "bottom",
 * "all" or "none" (anything else keeps the current background).
 */
class RoundedCornerHelper(private val context: Context, private val view: View) {

    fun setRoundedCorner(type: String?) {
        val res = when (type) {
            "top" -> R.drawable.setting_item_rounded_corner_top
            "bottom" -> R.drawable.setting_item_rounded_corner_bottom
            "all" -> R.drawable.setting_item_rounded_corner_all
            "none" -> R.drawable.setting_item_rounded_corner_none
            else -> return
        }
        view.background = context.getDrawable(res)
    }
}
