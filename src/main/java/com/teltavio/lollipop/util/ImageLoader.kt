package com.teltavio.lollipop.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Loads images into views through Glide: drawables, previews and avatars of the older screens.
 */
object ImageLoader {

    /** Called when a load ends: with the loaded drawable, or without one when it failed. */
    interface ImageLoadCallback {
        fun onLoadSuccess(drawable: Drawable)
        fun onLoadFailed()
    }

    /** The request manager of [context], for loads the caller builds itself. */
    @JvmStatic
    fun with(context: Context): RequestManager = Glide.with(context)

    /**
     * Loads the drawable resource [resId] into [imageView].
     */
    @JvmStatic
    fun loadImage(context: Context, imageView: ImageView, resId: Int) {
        Glide.with(context).load(resId).into(imageView)
    }

    /**
     * Loads the avatar at [url] as a circle of [size] pixels (Int.MIN_VALUE: the image's own
     * size), showing [defaultRes] while loading and when the load fails.
     */
    @JvmStatic
    fun loadAccountImage(context: Context, imageView: ImageView, url: String, defaultRes: Int, size: Int) {
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).override(size).circleCrop().into(imageView)
    }

    /** The avatar at [url] as a circle of [size] pixels, [defaultRes] while loading and on failure. */
    @JvmStatic
    fun loadImage(context: Context, imageView: ImageView, url: String, defaultRes: Int, size: Int) {
        loadAccountImage(context, imageView, url, defaultRes, size)
    }

    /** The image at [url] scaled to [width] pixels wide, [defaultRes] while loading and on failure. */
    @JvmStatic
    fun loadScaledImage(context: Context, imageView: ImageView, url: String, defaultRes: Int, width: Int) {
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes)
            .override(width, Target.SIZE_ORIGINAL).into(imageView)
    }

    /** The image at [uri], showing [defaultRes] while loading and when the load fails. */
    @JvmStatic
    fun loadImage(context: Context, imageView: ImageView, uri: Uri, defaultRes: Int) {
        Glide.with(context).load(uri).placeholder(defaultRes).error(defaultRes).into(imageView)
    }

    /** The image at [uri] sized [width] x [height], [defaultRes] while loading and on failure. */
    @JvmStatic
    fun loadImage(context: Context, imageView: ImageView, uri: Uri, defaultRes: Int, width: Int, height: Int) {
        Glide.with(context).load(uri).placeholder(defaultRes).error(defaultRes).override(width, height).into(imageView)
    }

    /** The image at [url] sized [width] x [height], [placeholder] while loading. */
    @JvmStatic
    fun loadImage(context: Context, imageView: ImageView, url: String?, placeholder: Drawable?, width: Int, height: Int) {
        Glide.with(context).load(url).placeholder(placeholder).override(width, height).into(imageView)
    }

    /** The image at [uri], [placeholder] while loading. */
    @JvmStatic
    fun load(context: Context, imageView: ImageView, uri: Uri, placeholder: Drawable?) {
        Glide.with(context).load(uri).placeholder(placeholder).into(imageView)
    }

    /** The image at [uri] into [imageView]. */
    @JvmStatic
    fun display(context: Context, imageView: ImageView, uri: Uri) {
        Glide.with(context).load(uri).into(imageView)
    }

    /** The image at [uri] into [imageView]; [callback] hears how the load ended. */
    @JvmStatic
    fun loadImage(context: Context, imageView: ImageView, uri: Uri, callback: ImageLoadCallback) {
        Glide.with(context).load(uri).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                callback.onLoadFailed()
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                callback.onLoadSuccess(resource)
                return false
            }
        }).into(imageView)
    }

    /** Clears Glide's memory cache (main thread). */
    @JvmStatic
    fun clear(context: Context) {
        Glide.get(context).clearMemory()
    }

    /** Clears Glide's memory cache (main thread). */
    @JvmStatic
    fun clearCache(context: Context) {
        clear(context)
    }
}
