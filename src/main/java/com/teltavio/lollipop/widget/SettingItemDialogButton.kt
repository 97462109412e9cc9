/*
 * Shows a settings row whose one text line holds either a hint or a chosen value, with an optional
 * leading icon and a divider. Hint and value differ only in text color and in the hasValue flag:
 * setHint clears the flag and setText sets it. XML attributes set the corners, icon, starting hint
 * and divider once, in the constructor.
 */
package com.teltavio.lollipop.widget

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.R

class SettingItemDialogButton @kotlin.jvm.JvmOverloads constructor(
    context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private var icon: ImageView
    private var titleView: TextView
    private var layout: ConstraintLayout
    private var itemDivider: View
    /**
     * True once setText has shown a non-empty value and false after any setHint, since getText
     * alone cannot tell a hint from a value.
     */
    var hasValue = false

    init {
        inflate(context, R.layout.setting_item_dialog_button, this)
        icon = this.findViewById(R.id.iv_icon)
        titleView = this.findViewById(R.id.tv_title)
        layout = this.findViewById(R.id.constraint_layout)
        itemDivider = this.findViewById(R.id.view_setting_divider)
        val roundedCornerHelper = RoundedCornerHelper(context, layout)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemDialogButton)
            roundedCornerHelper.setRoundedCorner(a.getString(4)
                ?: "")
            val iconRes = a.getResourceId(2, 0)
            // A resource id of 0 means the icon attribute is absent, so the icon keeps the
            // visibility it has in the layout.
            if (iconRes != 0) setIcon(iconRes)
            setHint(a.getString(0) ?: "")
            itemDivider.visibility =
                if (a.getBoolean(1, true))
                    View.VISIBLE
                else
                    View.GONE
            a.recycle()
        }
    }

    private fun setIcon(icon: Int) {
        if (icon > 0) {
            this.icon.setImageResource(icon)
            this.icon.visibility = View.VISIBLE
        } else {
            this.icon.visibility = View.GONE
        }
    }

    fun setHint(text: String) {
        titleView.text = text
        titleView.setTextColor(Color.parseColor("#CCCCCC"))
        hasValue = false
    }

    fun setText(text: String) {
        // An empty string is ignored and leaves both the text and hasValue as they were, so only
        // setHint returns the row to its hint.
        if (text.isNotEmpty()) {
            titleView.text = text
            titleView.setTextColor(resources.getColor(R.color.setting_item_dialog_button))
            hasValue = true
        }
    }

    /**
     * Returns the hint text while hasValue is false.
     */
    fun getText(): String {
        return titleView.text.toString()
    }

}
