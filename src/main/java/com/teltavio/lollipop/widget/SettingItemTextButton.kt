/*
 * Builds a settings row with an icon, title, info text, alert icon, trailing arrow and divider.
 * Apart from setItemInfo, it is configured only through styled attributes at construction. A
 * placeholder flag makes the icon slot INVISIBLE; otherwise an icon resource and a show flag
 * decide the icon's visibility.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.R

class SettingItemTextButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    lateinit var iconView: ImageView
    lateinit var titleView: TextView
    lateinit var container: ConstraintLayout
    lateinit var dividerView: View
    lateinit var infoView: TextView
    /**
     * Bound but never changed here; callers toggle it through this public field.
     */
    lateinit var alertIconView: View
    lateinit var nextIconView: ImageView

    init {
        View.inflate(context, R.layout.setting_item_text_button, this)
        iconView = findViewById(R.id.iv_icon)
        titleView = findViewById(R.id.tv_title)
        container = findViewById(R.id.constraint_layout)
        dividerView = findViewById(R.id.view_setting_divider)
        infoView = findViewById(R.id.info)
        alertIconView = findViewById(R.id.iv_setting_info_alert_icon)
        nextIconView = findViewById(R.id.iv_next)
        val roundedCornerHelper = RoundedCornerHelper(context, container)

        if (attrs != null) {
            val a = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.SettingItemTextButton
            ) // TypedArray

            val r_id = a.getString(6) ?: ""
            roundedCornerHelper.setRoundedCorner(r_id)

            // When this flag is true, the icon resource and show flag are not read at all.
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            if (!a.getBoolean(1, false)) {
                val iconId = a.getResourceId(
                    3,
                    0
                )
                if (iconId != 0) setIcon(iconId)
                val shouldShow =
                    a.getBoolean(7, true)
                iconView.visibility = if (shouldShow) View.VISIBLE else View.GONE
            } else {
                iconView.visibility = View.INVISIBLE
            }

            // The arrow is hidden by default; only a true attribute leaves the layout's visibility
            // in place.
            if (!(a.getBoolean(0, false))) {
                nextIconView.visibility = View.GONE
            }

            // A missing info attribute clears the text to empty rather than keeping the layout's
            // text.
            val info = a.getString(4) ?: ""
            infoView.text = info

            val title = a.getText(5)
            setTitle(title?.toString() ?: "")
            // The divider is visible unless the attribute says otherwise.
            val b = a.getBoolean(2, true)
            dividerView.visibility = if (b) View.VISIBLE else View.GONE
            a.recycle()
        }
    }

    private fun setIcon(itemIcon: Int) {
        if (itemIcon > 0) {
            iconView.setImageResource(itemIcon)
            iconView.visibility = View.VISIBLE
        } else {
            iconView.visibility = View.GONE
        }
    }

    private fun setTitle(title: String) {
        titleView.text = title
    }

    fun setItemInfo(info: String) {
        infoView.text = info
    }
}
