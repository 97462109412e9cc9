/*
 * A settings row that inflates a title and a radio icon and takes its title text and selected
 * state from XML attributes.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.teltavio.lollipop.R

class SettingRadioItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView: TextView

    init {
        inflate(context, R.layout.view_setting_radio_item, this)
        titleView = findViewById(R.id.textview_setting_title)
        val indicatorIcon: ImageView = findViewById(R.id.imageview_radio_icon)
        if (attrs != null) {
            applyAttributes(attrs)
        }
    }

    private fun applyAttributes(attrs: AttributeSet) {
        context.obtainStyledAttributes(attrs, R.styleable.SettingRadioItemView).apply {
            with (titleView) {
                // getString gives null when srov_title is absent, which leaves the title empty.
                text = getString(R.styleable.SettingRadioItemView_srov_title)
            }
            // isSelected here is the row's own property, defaulting to false without
            // android:checked, and ViewGroup passes the selected state down to its children.
            isSelected = getBoolean(R.styleable.SettingRadioItemView_android_checked, false)
            recycle()
        }
    }
}
