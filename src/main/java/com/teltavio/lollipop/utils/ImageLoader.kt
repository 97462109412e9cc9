package com.teltavio.lollipop.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Glide loads of the older screens: account avatars.
 */
object ImageLoader {

    /**
     * Loads the avatar at [url] as a circle of [size] pixels (Int.MIN_VALUE: the image's own
     * size), showing [defaultRes] while loading and when the load fails.
     */
    @JvmStatic
    fun loadAccountImage(context: Context, imageView: ImageView, url: String, defaultRes: Int, size: Int) {
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).override(size).circleCrop().into(imageView)
    }
}
