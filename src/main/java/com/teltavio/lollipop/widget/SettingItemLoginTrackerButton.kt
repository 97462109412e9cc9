/*
 * Shows one signed-in device as a settings row with its name, location, time and a logout button.
 * The setters fill in the text fields. Only the logout button responds to taps, and it calls
 * OnLogoutListener.onItemClick. No XML attributes are read, so corners and the divider are set
 * from code.
 */
package com.teltavio.lollipop.widget

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.teltavio.lollipop.R

class SettingItemLoginTrackerButton @kotlin.jvm.JvmOverloads constructor(
    context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    interface OnLogoutListener {
        fun onItemClick()
    }

    private var itemDivider: View
    private val deviceNameView: TextView
    private val timeView: TextView
    private val logoutButton: MaterialButton
    private val locationView: TextView
    /**
     * Public, and also set through setSettingItemListener; while it is null, a logout tap does
     * nothing.
     */
    var listener: OnLogoutListener? = null
    private var layout: ConstraintLayout
    private val roundedCornerHelper: RoundedCornerHelper

    init {
        inflate(context, R.layout.setting_item_login_tracker_button, this)
        layout = this.findViewById(R.id.constraint_layout)
        itemDivider = this.findViewById(R.id.view_setting_divider)
        roundedCornerHelper = RoundedCornerHelper(context, layout)
        deviceNameView = this.findViewById(R.id.tv_title)
        logoutButton = this.findViewById(R.id.button_logout)
        locationView = this.findViewById(R.id.tv_location)
        timeView = this.findViewById(R.id.tv_time)

        // The listener is read when the tap happens, so it can be assigned after construction.
        logoutButton.setOnClickListener { listener?.onItemClick() }
    }

    fun setDeviceName(name: String) {
        deviceNameView.text = name
    }

    fun setLocation(location: String) {
        locationView.text = location
    }

    fun setTime(time: String) {
        timeView.text = time
    }

    fun setItemDividerVisible(isVisible: Boolean) {
        // Hiding uses INVISIBLE rather than GONE, so the divider keeps its space and the row
        // height does not change.
        if (isVisible)
            itemDivider.visibility = View.VISIBLE
        else
            itemDivider.visibility = View.INVISIBLE
    }

    fun setLogoutButtonVisible(isVisible: Boolean) {
        // The button uses GONE, unlike the divider, so a hidden button takes no space.
        logoutButton.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setRoundedCorner(type: String) {
        roundedCornerHelper.setRoundedCorner(type)
    }

    fun setSettingItemListener(logoutListener: OnLogoutListener?) {
        listener = logoutListener
    }

}
