/*
 * Glide's annotation processor picks up this module; registerComponents adds nothing, so the
 * default registry stays.
 */
package com.teltavio.lollipop

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class LollipopGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
    }
}
