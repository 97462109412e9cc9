/*
 * Vertical LinearLayout that inflates its button layout into itself and sets the button's text
 * from the settingBtnTitle attribute.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.teltavio.lollipop.R

class SettingDeleteButton : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        orientation = VERTICAL

        inflate(context, R.layout.layout_setting_delete_btn, this)
        val titleView: TextView = findViewById(R.id.button_setting_delete)

        if (null != attrs) {
            val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingDeleteButton)
            // A missing attribute leaves the title empty.
            titleView.text = array.getText(R.styleable.SettingDeleteButton_settingBtnTitle)?.toString() ?: ""
            array.recycle()
        }
    }
}
