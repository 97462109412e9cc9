/*
 * Builds a settings list row with an icon, a title, a description and an optional switch, filled
 * from the SettingListItemView styleable in the constructor. Title and description are shown only
 * when they hold text and otherwise collapse with GONE. A missing icon becomes INVISIBLE and keeps
 * its space. The switch appears only for checkable rows; its state is set with setChecked and read
 * through checkedResult.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.R

class SettingListItemView : ConstraintLayout, CompoundButton.OnCheckedChangeListener {

    private lateinit var icon: ImageView
    private lateinit var title: TextView
    lateinit var description: TextView
    private lateinit var toggleSwitch: SwitchCompat

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        inflate(context, R.layout.setting_list_item_view, this)

        findViewById<View>(R.id.list_item_container)
        icon = findViewById<View>(R.id.item_icon) as ImageView
        title = findViewById<View>(R.id.text_title) as TextView
        description = findViewById<View>(R.id.text_description) as TextView
        toggleSwitch = findViewById<View>(R.id.item_switch) as SwitchCompat
        // The tag takes the id the view has during construction, which for XML inflation has
        // already been read from the attributes. A later id change does not update the tag, and a
        // view built in code is tagged with NO_ID.
        toggleSwitch.tag = id

        attrs?.let {
            val a = context.obtainStyledAttributes(it,
                    R.styleable.SettingListItemView)
            val iconResId = a.getResourceId(1, 0)
            setIcon(iconResId)
            setTitle(a.getText(3)?.toString())
            val checkable = a.getBoolean(4, false)
            // Non-checkable rows hide the switch and never register this view as its listener.
            // Only checkable rows get their initial state from index 0.
            if (checkable) {
                toggleSwitch.visibility = View.VISIBLE
                toggleSwitch.isChecked = a.getBoolean(0, false)
                toggleSwitch.setOnCheckedChangeListener(this)
            } else {
                toggleSwitch.visibility = View.GONE
            }

            a.recycle()
        }
    }

    private fun setIcon(icon: Int) {
        if (icon > 0) {
            this.icon.setImageResource(icon)
            this.icon.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            this.icon.visibility = View.INVISIBLE
        }
    }

    private fun setTitle(title: String?) {
        // Null and empty strings both hide the title. Its previous text is left in place.
        if (title != null && title.isNotEmpty()) {
            this.title.text = title
            this.title.visibility = View.VISIBLE
        } else {
            this.title.visibility = View.GONE
        }
    }

    fun setDescription(description: String?) {
        if (description != null && description.isNotEmpty()) {
            this.description.text = description
            this.description.visibility = View.VISIBLE
        } else {
            this.description.visibility = View.GONE
        }
    }

    /**
     * Returns the switch state even when the switch is hidden.
     */
    val checkedResult: Boolean
        get() = toggleSwitch.isChecked

    /**
     * Returns the text last shown, even after setDescription has hidden the view for null or empty
     * input, because hiding does not clear the text.
     */
    fun getDescription(): String? = description.text?.toString()

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView != null && buttonView.isPressed) {
        }
    }

    fun setChecked(isChecked: Boolean) {
        toggleSwitch.isChecked = isChecked
    }
}
