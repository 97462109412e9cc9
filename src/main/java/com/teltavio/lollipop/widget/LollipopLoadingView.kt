/*
 * Image view that, as soon as it is constructed, loads an animated GIF drawable resource into
 * itself through Glide. The request is made with Glide.with(this), so it is scoped to this view.
 */
package com.teltavio.lollipop.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.RequestManager

import com.teltavio.lollipop.R
import com.bumptech.glide.Glide

class LollipopLoadingView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : AppCompatImageView(context, attrs, defStyleAttr) {

    init {
        (Glide.with(this) as RequestManager)
                .asGif()
                .load(R.drawable.ic_lollipop_loading_500dp)
                .into(this)
    }
}
