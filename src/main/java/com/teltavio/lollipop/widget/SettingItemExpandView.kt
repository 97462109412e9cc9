/*
 * Builds an expandable settings header: a row with icon, title, arrow and divider that flips its
 * selected state on every tap and then forwards the tap. The selected flag drives only the arrow.
 * toggleExpand separately flips the divider and swaps the corner style, so callers must keep the
 * two in step. The corner type read from XML is kept in expandedSummary so it can be restored on
 * collapse.
 */
package com.teltavio.lollipop.widget

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.R

class SettingItemExpandView @kotlin.jvm.JvmOverloads constructor(
    context: android.content.Context, val attrs: android.util.AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), android.view.View.OnClickListener {

    private var icon: ImageView
    private var titleView: TextView
    private var expandIcon: View
    private var layout: ConstraintLayout
    private var itemDivider: View
    private var expandedSummary = ""
    private val roundedCornerHelper: RoundedCornerHelper

    init {
        orientation = VERTICAL
        inflate(context, R.layout.setting_item_expand_view, this)
        icon = this.findViewById(R.id.imageview_setting_icon)
        titleView = this.findViewById(R.id.tv_camera_name)
        expandIcon = this.findViewById(R.id.imageview_setting_expend_icon)
        layout = this.findViewById(R.id.constraint_layout)
        itemDivider = this.findViewById(R.id.view_setting_divider)
        roundedCornerHelper = RoundedCornerHelper(context, layout)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemExpandView)
            // Stored as well as applied, because toggleExpand applies it again each time the
            // divider is hidden.
            expandedSummary = a.getString(3) ?: ""
            roundedCornerHelper.setRoundedCorner(expandedSummary)
            val iconRes = a.getResourceId(1, 0)
            if (iconRes != 0) setIcon(iconRes)
            setTitle(a.getText(2)?.toString() ?: "")
            itemDivider.visibility =
                if (a.getBoolean(0, true))
                    VISIBLE
                else
                    GONE
            a.recycle()
        }

        // The whole view is the click target, with this class as its own listener.
        isClickable = true
        setOnClickListener(this)
    }

    private var itemClickListener: android.view.View.OnClickListener? = null

    override fun onClick(view: android.view.View?) {
        //將拉展設定為狀態改變
        isSelected = !isSelected
        // Keeps the arrow's selected state equal to the row's; for example, a first tap sets both
        // to true.
        expandIcon.isSelected = isSelected
        // The outer listener runs after the flip, so isSelected already holds the new value when
        // it reads it.
        itemClickListener?.onClick(view)
    }

    fun setOnItemClickListener(listener: android.view.View.OnClickListener?) {
        itemClickListener = listener
    }

    private fun setIcon(icon: Int) {
        // A non-positive id leaves the current image and its visibility unchanged.
        if (icon > 0) {
            this.icon.setImageResource(icon)
        }
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * Example: a VISIBLE divider becomes GONE and the corners return to the stored type; a second
     * call makes the divider VISIBLE and sets the corners to "none".
     */
    fun toggleExpand() {
        itemDivider.visibility = if (itemDivider.visibility == View.VISIBLE) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // Tests the visibility just assigned above, so the branch follows the new state.
        if (itemDivider.visibility == View.VISIBLE) {
            roundedCornerHelper.setRoundedCorner("none")
        } else {
            roundedCornerHelper.setRoundedCorner(expandedSummary)
        }
    }
}
