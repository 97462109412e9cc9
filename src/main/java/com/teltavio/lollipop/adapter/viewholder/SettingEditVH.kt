/*
 * Binds a text-input setting row and reports each edit through
 * SettingAdapter.OnEditTextChangedListener. The holder itself is the TextWatcher, and
 * onTextChanged passes the holder along with the change so the listener can tell which row
 * changed.
 */
package com.teltavio.lollipop.adapter.viewholder

import com.google.android.material.textfield.TextInputLayout
import androidx.recyclerview.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.SettingAdapter

class SettingEditVH(itemView: View) : RecyclerView.ViewHolder(itemView),
        TextWatcher {

    private val inputLayout = itemView.findViewById<TextInputLayout>(R.id.setting_item_text_input_layout)
    private val editText = itemView.findViewById<EditText>(R.id.setting_item_text_input_edit)
    private var listener: SettingAdapter.OnEditTextChangedListener? = null

    /**
     * A null hint, text or error leaves the earlier value in place, so a recycled row keeps what
     * it showed before.
     */
    fun setHint(hint: String?) {
        hint?.let {
            inputLayout.hint = it
        }
    }

    fun setText(text: String?) {
        text?.let {
            // setText also fires onTextChanged once a listener is attached.
            editText.setText(it)
        }
    }

    fun setError(error: String?) {
        error?.let {
            inputLayout.error = it
        }
    }

    fun requestEditFocus() {
        editText.requestFocus()
    }

    fun setTextChangedListener(l: SettingAdapter.OnEditTextChangedListener?) {
        // A null listener is ignored; otherwise removing before adding keeps the watcher
        // registered only once across rebinds.
        l?.let {
            listener = it
            editText.removeTextChangedListener(this)
            editText.addTextChangedListener(this)
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        Log.d(TAG, "onTextChanged s: $s")
        listener?.onEditTextChanged(this, s, start, before, count)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
    }

    companion object {
        private val TAG = "SettingEditVH"
    }
}
