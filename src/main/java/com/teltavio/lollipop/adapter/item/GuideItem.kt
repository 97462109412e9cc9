package com.teltavio.lollipop.adapter.item

import android.content.res.TypedArray

/**
 * One page of a guide, read from an inner resource array: the image (index 0), the tip text
 * (index 1) and whether the page's help button is highlighted (index 2). The array is recycled.
 */
class GuideItem(typedArray: TypedArray) {
    val imageRes: Int = typedArray.getResourceId(0, 0)
    val tipText: CharSequence = typedArray.getText(1) ?: ""
    private val highlight: Boolean = typedArray.length() > 2 && typedArray.getBoolean(2, false)

    init {
        typedArray.recycle()
    }

    fun needsHighlight(): Boolean = highlight
}
