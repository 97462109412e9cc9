/*
 * Builds a settings row that leads to another screen, with an optional icon, a title and a
 * divider. XML attributes set the corners, icon, icon visibility, title and divider once, in the
 * constructor. roundedCornerHelper is public so callers can change the corners later.
 */
package com.teltavio.lollipop.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.R

class SettingItemNextButton @kotlin.jvm.JvmOverloads constructor(
    context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    private var icon: ImageView
    private var titleView: TextView
    private var layout: ConstraintLayout
    val roundedCornerHelper: RoundedCornerHelper
    private var itemDivider: View

    init {
        inflate(context, R.layout.setting_item_next_button, this)
        icon = this.findViewById(R.id.iv_icon)
        titleView = this.findViewById(R.id.tv_title)
        layout = this.findViewById(R.id.constraint_layout)
        itemDivider = this.findViewById(R.id.view_setting_divider)
        roundedCornerHelper = RoundedCornerHelper(context, layout)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemNextButton)
            roundedCornerHelper.setRoundedCorner(a.getString(3) ?: "")
            val iconRes = a.getResourceId(1, 0)
            if (iconRes != 0) setIcon(iconRes)
            val isShowIcon = a.getBoolean(4, true)
            // This flag runs after setIcon and overrides it: false hides an icon that was given,
            // and true shows the icon view even when no resource was set.
            if (isShowIcon) { this.icon.visibility = VISIBLE } else { hideIcon() }
            setTitle(a.getText(2)?.toString() ?: "")
            // The divider is visible when the attribute is absent.
            setDividerVisible(a.getBoolean(0, true))
            a.recycle()
        }
    }

    private fun setIcon(icon: Int) {
        if (icon > 0) {
            this.icon.setImageResource(icon)
            this.icon.visibility = VISIBLE
        } else {
            hideIcon()
        }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setDividerVisible(isVisible: Boolean) {
        itemDivider.visibility = if (isVisible) VISIBLE else GONE
    }

    /**
     * Public so code can hide the icon after XML made it visible.
     */
    fun hideIcon() {
        this.icon.visibility = GONE
    }
}
