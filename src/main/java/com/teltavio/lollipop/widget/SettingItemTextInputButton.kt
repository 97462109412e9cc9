/*
 * Builds a settings row from an inflated layout holding an icon, an editable text field and a
 * divider, and configures them from the SettingItemTextInputButton styleable when XML attributes
 * are present. Every edit to the field, whether typed or made through the text setter, is passed
 * to one optional OnTextChangedListener with no arguments. Callers therefore read the new value
 * back through text. Views are looked up once in the constructor, so the lateinit fields are ready
 * before any public member runs.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.FocusChangeHandler
import com.teltavio.lollipop.R

class SettingItemTextInputButton : ConstraintLayout {

    /**
     * Only one listener is held, and setTextChangedListener replaces any earlier one. While it is
     * null, edits are not reported.
     */
    private var textChangedListener: OnTextChangedListener? = null
    lateinit var editText: EditText
    private lateinit var divider: View
    private lateinit var constraintLayout: ConstraintLayout

    private lateinit var icon: ImageView

    interface OnTextChangedListener {
        fun onTextChanged2()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.setting_item_text_input_button, this)

        icon = findViewById<View>(R.id.iv_icon) as ImageView
        editText = findViewById<View>(R.id.edittext_edit) as EditText
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // onTextChanged runs after the characters are replaced, so the field already holds
                // the new text when the listener reads it.
                textChangedListener?.onTextChanged2()
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
        editText.onFocusChangeListener = FocusChangeHandler(this, 0)

        constraintLayout = findViewById<View>(R.id.constraint_layout) as ConstraintLayout
        divider = findViewById(R.id.view_setting_divider)
        val constraintSet = RoundedCornerHelper(context, constraintLayout)

        // Without attributes, as when the view is built from code, the icon, the divider and the
        // corner helper keep what the layout gives them.
        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.SettingItemTextInputButton)
            val hint = a.getString(2)
            // The string at attribute index 2 is passed to the helper, with an empty string used
            // when the attribute is not set.
            constraintSet.setRoundedCorner(hint ?: "")

            val iconRes = a.getResourceId(1, 0)
            if (iconRes != 0) {
                setIcon(iconRes)
            }

            // The divider defaults to visible when the attribute is missing. A false value removes
            // it from the layout with GONE.
            val showDivider = a.getBoolean(0, true)
            divider.visibility = if (showDivider) View.VISIBLE else View.GONE

            // The typed array is returned once all values are read and must not be used after
            // this.
            a.recycle()
        }
    }

    /**
     * A positive resource id shows the image. Any other value hides the icon with GONE and frees
     * its space.
     */
    private fun setIcon(icon: Int) {
        if(icon > 0) {
            this.icon.setImageResource(icon)
            this.icon.visibility = View.VISIBLE
        } else {
            this.icon.visibility = View.GONE
        }
    }

    /**
     * Reads and writes go straight to the field. Setting the value triggers the watcher above, so
     * the listener also fires for changes made from code.
     */
    var text: String
        get() = editText.text.toString()
        set(text) = editText.setText(text)

    fun setTextChangedListener(listener: OnTextChangedListener) {
        textChangedListener = listener
    }

    fun clearEditFocus() {
        editText.clearFocus()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
