/*
 * LinearLayout that inflates a category header layout into itself and shows a title, taken from
 * the categoryTitle attribute at inflation and changeable later through setCategoryTitle.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.teltavio.lollipop.R

class SettingItemCategoryBlock : LinearLayout {

    private lateinit var categoryTitleView: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        inflate(context, R.layout.layout_setting_category_block, this)
        // The inflate call must come first for this lookup to find the title view, which is kept
        // so the title can be changed after construction.
        categoryTitleView = findViewById(R.id.tv_category_title)

        if (null != attrs) {
            val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemCategoryBlock)
            // An absent attribute gives an empty title.
            val categoryTitle: String = array.getText(R.styleable.SettingItemCategoryBlock_categoryTitle)?.toString() ?: ""
            setCategoryTitle(categoryTitle)
            array.recycle()
        }
    }

    fun setCategoryTitle(text: String) {
        this.categoryTitleView.text = text
    }
}
