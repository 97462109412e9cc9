/*
 * Wraps a titled EditText in a settings row and passes text, IME options, focus and change
 * listeners straight to that field. The title can only come from XML.
 */
package com.teltavio.lollipop.widget

import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.teltavio.lollipop.R

class SettingItemEditView @kotlin.jvm.JvmOverloads constructor(
    context: android.content.Context, attrs: android.util.AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    private lateinit var titleView: TextView
    private lateinit var editText: EditText

    init {
        // Lets the container itself take focus in touch mode, so focus can move off the EditText
        // onto the row.
        isFocusableInTouchMode = true
        inflate(context, R.layout.setting_item_edit_view, this)

        titleView = findViewById(R.id.textview_edit_title)
        editText = findViewById(R.id.edittext_edit)

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemEditView)

            titleView.text = a.getString(1)
            a.recycle()
        }
    }

    fun getText(): String {
        return editText.text.toString()
    }

    fun setImeOptions(imeOptions: Int) {
        editText.imeOptions = imeOptions
    }

    /**
     * Sends focus events from the inner EditText instead of this container, so the listener never
     * sees the row's own focus changes.
     */
    override fun setOnFocusChangeListener(listener: OnFocusChangeListener) {
        editText.onFocusChangeListener = listener
    }

    fun setText(text: String?) {
        editText.setText(text)
    }

    /**
     * Watchers are added, not replaced, so each call stacks one more.
     */
    fun setTextChangedListener(listener: TextWatcher) {
        editText.addTextChangedListener(listener)
    }

}
