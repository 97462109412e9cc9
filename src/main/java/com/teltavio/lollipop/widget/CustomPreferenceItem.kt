/*
 * Row that inflates its own layout into itself and fills in title, summary and icon from the
 * CustomPreferenceItem XML attributes. A missing title or summary sets null text, a missing icon
 * falls back to the app logo, and the icon is always tinted with the accent color.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.teltavio.lollipop.R

class CustomPreferenceItem(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {

        // Because this view is passed as the root, the layout's views are attached here and v is
        // this view.
        val v = View.inflate(context, R.layout.custom_preference_item, this)

        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.CustomPreferenceItem, 0, 0)
        try {
            v.findViewById<CustomFontTextView>(R.id.title).text = typedArray.getString(R.styleable.CustomPreferenceItem_title)
            v.findViewById<CustomFontTextView>(R.id.summary).text = typedArray.getString(R.styleable.CustomPreferenceItem_summary)
            v.findViewById<ImageView>(R.id.icon).setImageResource(typedArray.getResourceId(R.styleable.CustomPreferenceItem_icon, R.drawable.ic_lollipop_logo))
            v.findViewById<ImageView>(R.id.icon).setColorFilter(ContextCompat.getColor(context, R.color.lollipop_accent))
        } finally {
            // Recycling in finally returns the TypedArray even if one of the lookups above throws.
            typedArray.recycle()
        }

    }
}
