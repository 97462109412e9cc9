package com.teltavio.lollipop.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads images into views through Glide.
 */
class ImageLoader {

    companion object {
        /**
         * Loads the drawable resource [resId] into [imageView].
         */
        fun loadImage(context: Context, imageView: ImageView, resId: Int) {
            Glide.with(context).load(resId).into(imageView)
        }
    }
}
