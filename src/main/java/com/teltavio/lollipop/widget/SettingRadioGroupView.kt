/*
 * Shows a titled group of up to three fixed option rows and tracks which one is chosen by index.
 * Labels and per-option descriptions come from text arrays in the SettingRadioGroupView styleable.
 * A row becomes visible only when a label exists for it, so labels past the third are ignored.
 * Clicking a row goes through onClick to setSelected, which stores the index, swaps the shared
 * description text and marks one row selected; the listener is notified afterwards. Calls to
 * setSelected from code update the views but do not notify the listener.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.teltavio.lollipop.R

class SettingRadioGroupView : LinearLayout, View.OnClickListener {

    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var option1: LinearLayout
    private lateinit var option2: LinearLayout
    private lateinit var option3: LinearLayout

    /**
     * Both arrays stay null without attributes or when their attribute is absent.
     * optionDescriptions is indexed by the same position as the labels.
     */
    private var optionLabels: Array<CharSequence>? = null
    private var optionDescriptions: Array<CharSequence>? = null

    /**
     * Writing this property directly only stores the index. Row selection and description text
     * change only through setSelected.
     */
    var selectedIndex: Int = 0

    private var listener: OnOptionsCheckListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL

        inflate(context, R.layout.setting_radio_group_view, this)

        title = findViewById<View>(R.id.tv_camera_name) as TextView
        description = findViewById<View>(R.id.textview_setting_option_description) as TextView
        val title2 = findViewById<TextView>(R.id.textview_setting_radio_1)
        val title3 = findViewById<TextView>(R.id.textview_setting_radio_2)
        val title4 = findViewById<TextView>(R.id.textview_setting_radio_3)

        option1 = findViewById<View>(R.id.option_container1) as LinearLayout
        // Every row starts hidden and is revealed below only if a label exists for its position.
        option1.visibility = View.GONE
        option1.setOnClickListener(this)

        option2 = findViewById<View>(R.id.option_container2) as LinearLayout
        option2.visibility = View.GONE
        option2.setOnClickListener(this)

        option3 = findViewById<View>(R.id.option_container3) as LinearLayout
        option3.visibility = View.GONE
        option3.setOnClickListener(this)

        attrs?.let {
            val a = context.obtainStyledAttributes(it,
                    R.styleable.SettingRadioGroupView)
            a.getText(3)?.let { title.text = it }
            optionLabels = a.getTextArray(1)
            optionDescriptions = a.getTextArray(0)
            // Defaults to 0 when the attribute is missing. The constructor does not call
            // setSelected, so no row is marked selected yet.
            selectedIndex = a.getInt(2, selectedIndex)
            a.recycle()
        }

        // For example, three labels reveal all rows, while a single label reveals only option1 and
        // leaves the other two hidden.
        optionLabels?.let {
            if (it.isNotEmpty()) {
                title2.text = it[0]
                option1.visibility = View.VISIBLE
            }

            if (it.size > 1) {
                title3.text = it[1]
                option2.visibility = View.VISIBLE
            }

            if (it.size > 2) {
                title4.text = it[2]
                option3.visibility = View.VISIBLE
            }
        }
        // The shared description line is visible whenever a description array was given, even
        // before a selection fills its text.
        description.visibility = if (optionDescriptions != null) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.option_container1 -> setSelected(0)
            R.id.option_container2 -> setSelected(1)
            R.id.option_container3 -> setSelected(2)
        }
        // Runs after setSelected, so the listener can read the new index through selected.
        listener?.onSelectionChanged()
    }

    fun setTitle(title: String) {
        this.title.text = title
    }

    fun setDescription(description: String) {
        this.description.text = description
    }

    /**
     * When descriptions exist, selection must be a valid index into that array, or the lookup
     * throws before any row changes. Values outside 0 to 2 are stored but leave every row's
     * selected state unchanged.
     */
    fun setSelected(selection: Int) {
        selectedIndex = selection

        optionDescriptions?.let {
            description.text = it[selectedIndex]
        }

        when (selection) {
            0 -> {
                option1.isSelected = true
                option2.isSelected = false
                option3.isSelected = false
            }
            1 -> {
                option1.isSelected = false
                option2.isSelected = true
                option3.isSelected = false
            }
            2 -> {
                option1.isSelected = false
                option2.isSelected = false
                option3.isSelected = true
            }
        }
    }

    val selected: Int
        get() = selectedIndex

    interface OnOptionsCheckListener {
        fun onSelectionChanged()
    }

    fun setSettingOptionsCheckListener(listener: OnOptionsCheckListener) {
        this.listener = listener
    }
}
