package com.teltavio.lollipop.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.teltavio.lollipop.R

/**
 * Shows one plan feature: a description text with a check icon.
 */
class PlanFeatureView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr) {

    lateinit var description: TextView
    lateinit var checkIcon: ImageView

    init {
        // The layout must contain these ids; otherwise the lateinit properties fail when first
        // read.
        View.inflate(context, R.layout.item_plan_feature, this)

        description = findViewById(R.id.feature_description)
        checkIcon = findViewById(R.id.iv_check)
    }

    /**
     * This item is the feature we have: show the check icon and tint it.
     */
    fun setDescription(text: CharSequence) {
        with(checkIcon) {
            visibility = View.VISIBLE
            // ImageView has no description member, so this sets the PlanFeatureView's text view.
            description.text = text
            setColorFilter(this@PlanFeatureView.context.getColor(R.color.lollipop_black_1))
        }
    }

    /**
     * This item is the feature we don't have, set proper icon and text color (in black 5 color).
     * A strike through will be added to text.
     */
    fun setStrikeThroughDescription(text: CharSequence) {
        with(checkIcon) {
            visibility = View.VISIBLE
            with(description) {
                // ORs in the flag so other paint flags on the text are kept.
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                description.text = text
                // Inside this block, context is the text view's own context.
                description.setTextColor(context.getColor(R.color.lollipop_black_5))
            }
            setColorFilter(this@PlanFeatureView.context.getColor(R.color.lollipop_black_5))
        }
    }
}
