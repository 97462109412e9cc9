/*
 * Collects a six-digit one-time code, one character per EditText box. Only the box at
 * currentPosition is enabled, so typing advances the position through a TextWatcher and Delete
 * moves it back through a key listener. A completed code is passed to the listener set with
 * setOnCodeFullInputtedListener. ViewState governs the box backgrounds: NORMAL highlights the
 * current box, while CODE_ERROR and EXPIRED paint all boxes red. EXPIRED also stops
 * setCurrentPosition from restyling boxes, and any text change in CODE_ERROR returns the view to
 * NORMAL.
 */
package com.teltavio.lollipop.ui.customview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.databinding.OtpCodeInputBinding
import androidx.core.content.ContextCompat
import com.teltavio.lollipop.R

class OtpCodeInputView : ConstraintLayout {
    enum class ViewState {
        NORMAL,
        CODE_ERROR,
        EXPIRED
    }

    // Background style of a single code box
    private enum class Box {
        DARK,
        SELECTED,
        RED
    }

    private val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    private val binding = OtpCodeInputBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Ordered box1 to box6; the order sets both input order and the order of characters in
     * getOtpCode.
     */
    val editTexts = arrayListOf<EditText>()
    private var onCodeFullInputted: (String) -> Unit = {}
    private var onStateChanged: (ViewState) -> Unit = {}

    private var state = ViewState.NORMAL
    private var currentPosition = 0

    fun getState(): ViewState = state

    /**
     * Out-of-range positions are ignored, which is how typing past the last box and deleting
     * before the first box become no-ops.
     */
    private fun setCurrentPosition(position: Int) {
        if (position in 0 until editTexts.size) {
            currentPosition = position

            val selectedEditText = editTexts[position]
            selectedEditText.isEnabled = true
            selectedEditText.isFocusable = true
            selectedEditText.showSoftInputOnFocus = true
            // Clearing fires this box's TextWatcher with empty text. That does not advance the
            // position, but it does reset CODE_ERROR to NORMAL.
            selectedEditText.setText("")
            selectedEditText.requestFocus()
            inputMethodManager.showSoftInput(selectedEditText, 0)

            if (state != ViewState.EXPIRED) {
                applyBoxBackground(selectedEditText, Box.SELECTED)
            }

            // Earlier boxes keep their characters and later ones are emptied. Every box except the
            // current one is disabled, so the keyboard can only reach the current box.
            editTexts.forEachIndexed { i, editText ->
                if (editText != editTexts[position]) {
                    if (i > position) {
                        editText.setText("")
                    }
                    editText.isEnabled = false
                    editText.showSoftInputOnFocus = false
                    if (state != ViewState.EXPIRED) {
                        applyBoxBackground(editText, Box.DARK)
                    }
                }
            }
        }
    }

    /**
     * The listener is notified on every call, even when the new state equals the old one.
     */
    private fun setCurrentState(state: ViewState) {
        this.state = state

        when (state) {
            ViewState.NORMAL -> {
                editTexts.forEachIndexed { i, editText ->
                    if (i == currentPosition) {
                        applyBoxBackground(editText, Box.SELECTED)
                    } else {
                        applyBoxBackground(editText, Box.DARK)
                    }
                }
            }
            ViewState.CODE_ERROR, ViewState.EXPIRED -> {
                editTexts.forEach { editText ->
                    applyBoxBackground(editText, Box.RED)
                }
            }
        }

        onStateChanged(state)
    }

    init {
        editTexts.clear()
        editTexts.addAll(
            arrayOf(
                binding.box1,
                binding.box2,
                binding.box3,
                binding.box4,
                binding.box5,
                binding.box6
            )
        )

        editTexts.forEach { editText ->
            editText.isCursorVisible = false
            // Registered on every box but handled by one shared function given this view.
            editText.setOnKeyListener { _, _, event -> handleDeleteKey(editText, this, event) }
            editText.addTextChangedListener(
                object : TextWatcher {
                    override fun afterTextChanged(s: Editable) {
                        // A typed digit moves input on to the next box
                        if (s.isNotEmpty()) {
                            // Typing into index 4 moves to index 5 and clears it, so the code
                            // length is 5 and no callback fires. Typing into index 5 asks for
                            // index 6, which is ignored. currentPosition then stays 5 with six
                            // characters, so the full code is delivered.
                            setCurrentPosition(currentPosition + 1)

                            if (currentPosition == editTexts.size - 1 && getOtpCode().length == editTexts.size) {
                                onCodeFullInputted.invoke(getOtpCode())
                            }
                        }
                        // This runs for programmatic clears too, so moving the position while in
                        // CODE_ERROR also returns the view to NORMAL.
                        if (state == ViewState.CODE_ERROR) {
                            setCurrentState(ViewState.NORMAL)
                        }
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }
                }
            )
        }
    }

    /**
     * A fresh drawable is loaded on each call instead of sharing one instance between boxes.
     */
    private fun applyBoxBackground(editText: EditText, box: Box) {
        when (box) {
            Box.SELECTED -> editText.background =
                ContextCompat.getDrawable(context, R.drawable.two_step_verification_input_code_frame_focused)
            Box.DARK -> editText.background =
                ContextCompat.getDrawable(context, R.drawable.two_step_verification_input_code_frame)
            Box.RED -> editText.background =
                ContextCompat.getDrawable(context, R.drawable.two_step_verification_input_code_frame_error)
        }
    }

    /**
     * Empty boxes are skipped, so the result's length counts the filled boxes rather than always
     * being six.
     */
    fun getOtpCode(): String {
        return StringBuilder().apply {
            for (editText in editTexts) {
                if (editText.text.isNotEmpty()) {
                    append(editText.text)
                }
            }
        }.toString()
    }

    fun setOnCodeFullInputtedListener(listener: (String) -> Unit) {
        onCodeFullInputted = listener
    }

    fun setOnStateChangedListener(listener: (ViewState) -> Unit) {
        onStateChanged = listener
    }

    fun setPosition(position: Int) {
        setCurrentPosition(position)
    }

    fun setState(state: ViewState) {
        setCurrentState(state)
    }

    fun resetPosition() {
        setCurrentPosition(0)
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    companion object {
        // Delete clears the current box, or steps back to the previous one when it is already empty
        fun handleDeleteKey(editText: EditText, otpCode: OtpCodeInputView, event: KeyEvent): Boolean {
            val action = event.action
            val keyCode = event.keyCode
            var isDeleted = false
            if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                if (editText.text.isNotEmpty()) {
                    editText.setText("")
                } else {
                    otpCode.setCurrentPosition(otpCode.currentPosition - 1)
                }
                isDeleted = true
            }
            return isDeleted
        }
    }
}
