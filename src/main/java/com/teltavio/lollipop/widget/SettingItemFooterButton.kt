/*
 * Shows a footer settings row with one title, whose corners are set through RoundedCornerHelper.
 * It reads no XML attributes, so both the title and the corners must be set from code.
 */
package com.teltavio.lollipop.widget

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.R

class SettingItemFooterButton @kotlin.jvm.JvmOverloads constructor(
    context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private var titleView: TextView
    private val roundedCornerHelper: RoundedCornerHelper

    init {
        inflate(context, R.layout.setting_item_footer_button, this)
        titleView = this.findViewById(R.id.tv_title)
        // Only the helper needs the inner layout, so it is not kept as a field.
        val layout = this.findViewById<ConstraintLayout>(R.id.constraint_layout)
        roundedCornerHelper = RoundedCornerHelper(context, layout)
    }

    fun setTitle(title: String) { titleView.text = title }

    /** "top", "bottom", "all" or "none": which corners of the row are rounded. */
    fun setRoundedCorner(type: String) = roundedCornerHelper.setRoundedCorner(type)

}
