/*
 * Builds a settings row that shows either a switch or a Save and Cancel pair, together with an
 * icon, a title and an extra feature button, configured from the SettingSwitchGroupView styleable.
 * showSwitch and showConfirm toggle between the two modes. Either confirm button reports to an
 * OnConfirmListener and then returns the row to switch mode. Switch changes reach the
 * OnCheckedListener only when the switch is pressed, and both listeners receive this view's id so
 * one handler can tell rows apart.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.teltavio.lollipop.R

class SettingSwitchGroupView : LinearLayout, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private lateinit var icon: ImageView

    private lateinit var title: TextView
    lateinit var toggleSwitch: SwitchCompat
    private lateinit var featureButton: Button
    private lateinit var confirmLayout: LinearLayout

    private var confirmListener: OnConfirmListener? = null
    private var checkedListener: OnCheckedListener? = null

    interface OnCheckedListener {
        fun onChecked(id: Int, isChecked: Boolean)
    }

    interface OnConfirmListener {
        fun onSave(parent: View, id: Int)
        fun onCancel(parent: View, id: Int)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL

        inflate(context, R.layout.setting_switch_group_view, this)

        icon = findViewById<View>(R.id.item_icon) as ImageView

        title = findViewById<View>(R.id.item_title) as TextView
        toggleSwitch = findViewById<View>(R.id.item_switch) as SwitchCompat
        featureButton = findViewById<View>(R.id.button_item_feature) as Button
        val saveButton = findViewById<View>(R.id.item_save_btn)
        val cancelButton = findViewById<View>(R.id.item_cancel_btn)
        confirmLayout = findViewById<View>(R.id.item_confirm_layout) as LinearLayout
        val statusFrame = findViewById<FrameLayout>(R.id.status_frame)
        // The icon and confirm buttons start hidden. Without attributes, the row stays in switch
        // mode with no icon.
        icon.visibility = View.GONE
        confirmLayout.visibility = View.GONE

        // Attached before the attributes are read, so the initial setChecked below also enters
        // onCheckedChanged. The pressed check there keeps that call from being reported.
        toggleSwitch.setOnCheckedChangeListener(this)
        saveButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)

        attrs?.let {
            val a = context.obtainStyledAttributes(it,
                    R.styleable.SettingSwitchGroupView)
            // When the attributes are missing, the defaults are icon shown, row checkable, switch
            // checked and confirm mode off.
            val showIcon = a.getBoolean(3, true)
            if (showIcon) {
                icon.visibility = View.VISIBLE
            } else {
                icon.visibility = View.GONE
            }
            a.getText(1)?.let { text -> setTitle(text.toString()) }
            val checkable = a.getBoolean(4, true)
            if (checkable) {
                setChecked(a.getBoolean(0, true))
            } else {
                // A non-checkable row hides the whole status frame and skips setting the switch
                // state.
                statusFrame.visibility = View.GONE
            }
            val showConfirm = a.getBoolean(2, false)
            if (showConfirm) {
                showConfirm()
            } else {
                showSwitch()
            }
            a.recycle()
        }
    }

    fun showSwitch() {
        confirmLayout.visibility = View.GONE
        toggleSwitch.visibility = View.VISIBLE
    }

    fun showConfirm() {
        confirmLayout.visibility = View.VISIBLE
        toggleSwitch.visibility = View.GONE
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // isPressed is false for changes made through setChecked from code, so only changes while
        // the switch is pressed reach the listener.
        if (buttonView?.isPressed == true) {
            checkedListener?.onChecked(id, isChecked)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.item_save_btn -> {
                // The listener runs first, and then the row always returns to switch mode, even
                // when no listener is set.
                confirmListener?.onSave(this, id)
                showSwitch()
            }
            R.id.item_cancel_btn -> {
                confirmListener?.onCancel(this, id)
                showSwitch()
            }
        }
    }

    /**
     * The button is returned with no click listener set here, so callers attach their own.
     */
    fun getFeatureButton(): Button {
        return featureButton
    }

    fun setChecked(isChecked: Boolean) {
        toggleSwitch.isChecked = isChecked
    }

    /**
     * Changes only the image. Visibility stays as the showIcon attribute, or the hidden default,
     * left it.
     */
    fun setIcon(icon: Int) {
        this.icon.setImageResource(icon)
    }

    fun setTitle(title: String) {
        this.title.text = title
    }

    fun setCheckedListener(listener: OnCheckedListener) {
        this.checkedListener = listener
    }

    fun setConfirmListener(listener: OnConfirmListener) {
        this.confirmListener = listener
    }
}
