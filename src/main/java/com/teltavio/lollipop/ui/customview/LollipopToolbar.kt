/*
 * Provides a toolbar with a left button, a title and a right button. Clicks on each are forwarded
 * to a replaceable listener. When built from XML, styled attributes choose one of seven layouts
 * that show or hide each part and can supply icons and a title. A layout is picked by mapping the
 * attribute's index through STATES to a state constant, and a when block then sets the visibility
 * of the three views.
 */
package com.teltavio.lollipop.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.LollipopToolbarBinding

class LollipopToolbar : ConstraintLayout {

    private val binding = LollipopToolbarBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Listeners are held here rather than set on the views, so they can be swapped at any time
     * without re-registering; a null listener makes the click do nothing.
     */
    private var leftButtonListener: View.OnClickListener? = null
    /**
     * Public as well as settable through setRightButtonOnClickListener; both write the same field.
     */
    var rightButtonListener: View.OnClickListener? = null
    private var titleListener: View.OnClickListener? = null
    private var state = DEFAULT_STATE

    /**
     * Each view passes itself to the stored listener, so callers receive the button or title view
     * that was tapped.
     */
    init {
        binding.leftButton.setOnClickListener { leftButtonListener?.onClick(binding.leftButton) }
        binding.rightButton.setOnClickListener { rightButtonListener?.onClick(binding.rightButton) }
        binding.title.setOnClickListener { titleListener?.onClick(binding.title) }
    }

    fun setLeftButtonOnClickListener(listener: View.OnClickListener) {
        this.leftButtonListener = listener
    }

    fun setRightButtonOnClickListener(listener: View.OnClickListener) {
        this.rightButtonListener = listener
    }

    fun setTitle(title: String) {
        binding.title.text = title
    }

    fun setTitleOnClickListener(listener: View.OnClickListener) {
        this.titleListener = listener
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    /**
     * Only this constructor reads attributes and applies a state; the other two leave every view
     * as the inflated layout defines it.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.LollipopToolbar, 0, 0)

        // Attributes are read by position in the R.styleable.LollipopToolbar array: state, left
        // icon, right icon and title. A missing state attribute yields 0, which maps to
        // FIRST_THIN_BAR with all three views hidden.
        val stateIndex = ta.getInt(0, 0)
        val leftIcon = ta.getDrawable(1)
        val rightIcon = ta.getDrawable(2)
        val title = ta.getString(3)
        ta.recycle()

        // Indexes 0 to 6 are mapped, e.g. 3 becomes LEFT_BUTTON_WITH_RIGHT_BUTTON. Any other value
        // keeps DEFAULT_STATE, which shows the left button and title.
        if (stateIndex in 0 until 7) {
            state = STATES[stateIndex]
        }

        // Hidden views are set INVISIBLE rather than GONE, so they still take their space and the
        // remaining views keep their positions.
        when (state) {
            FIRST_THIN_BAR -> {
                binding.leftButton.visibility = INVISIBLE
                binding.title.visibility = INVISIBLE
                binding.rightButton.visibility = INVISIBLE
            }

            LEFT_BUTTON_WITHOUT_TITLE -> {
                binding.leftButton.visibility = VISIBLE
                binding.title.visibility = INVISIBLE
                binding.rightButton.visibility = INVISIBLE
            }

            DEFAULT_STATE -> {
                binding.leftButton.visibility = VISIBLE
                binding.title.visibility = VISIBLE
                binding.rightButton.visibility = INVISIBLE
            }

            LEFT_BUTTON_WITH_RIGHT_BUTTON -> {
                binding.leftButton.visibility = VISIBLE
                binding.title.visibility = VISIBLE
                binding.rightButton.visibility = VISIBLE
            }

            SECOND_THIN_BAR -> {
                binding.leftButton.visibility = INVISIBLE
                binding.title.visibility = VISIBLE
                binding.rightButton.visibility = VISIBLE
            }

            ONLY_RIGHT_BUTTON -> {
                binding.leftButton.visibility = INVISIBLE
                binding.title.visibility = INVISIBLE
                binding.rightButton.visibility = VISIBLE
            }

            ONLY_TITLE -> {
                binding.leftButton.visibility = INVISIBLE
                binding.title.visibility = VISIBLE
                binding.rightButton.visibility = INVISIBLE
            }
        }

        // Icons and the title replace the layout's own only when the attribute is present.
        leftIcon?.let {
            binding.leftButton.setImageDrawable(it)
        }

        rightIcon?.let {
            binding.rightButton.setImageDrawable(it)
        }

        title?.let {
            binding.title.text = it
        }
    }

    companion object {
        /**
         * Each constant equals its STATES index plus one, so attribute index 0 gives 1 and index 6
         * gives 7.
         */
        private const val FIRST_THIN_BAR = 1
        private const val DEFAULT_STATE = 3
        private const val LEFT_BUTTON_WITHOUT_TITLE = 2
        private const val LEFT_BUTTON_WITH_RIGHT_BUTTON = 4
        private const val SECOND_THIN_BAR = 5
        private const val ONLY_RIGHT_BUTTON = 6
        private const val ONLY_TITLE = 7

        // Indexed by the styled attribute value
        private val STATES = intArrayOf(
            FIRST_THIN_BAR,
            LEFT_BUTTON_WITHOUT_TITLE,
            DEFAULT_STATE,
            LEFT_BUTTON_WITH_RIGHT_BUTTON,
            SECOND_THIN_BAR,
            ONLY_RIGHT_BUTTON,
            ONLY_TITLE
        )
    }
}
