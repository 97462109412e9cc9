/*
 * Extends the normal setting row with an account avatar, which is loaded from a url or shown as a
 * replaceable default drawable.
 */
package com.teltavio.lollipop.adapter.viewholder

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.teltavio.lollipop.R
import com.teltavio.lollipop.util.ImageLoader

class SettingAccountVH(itemView: View) : SettingNormalItemVH(itemView) {
    private val accountIcon = itemView.findViewById<ImageView>(R.id.item_account_icon)
    private var defaultAvatarRes = R.drawable.selector_avatar

    fun loadAvatar(context: Context, url: String?) {
        // Only null selects the default directly; an empty string still goes to the loader, along
        // with the current default.
        if (url != null) {
            ImageLoader.loadAccountImage(context, accountIcon, url, defaultAvatarRes, Int.MIN_VALUE)
        } else {
            accountIcon.setImageResource(defaultAvatarRes)
        }
    }

    fun setDefaultAvatarRes(defaultAvatarRes: Int) {
        this.defaultAvatarRes = defaultAvatarRes
    }

    companion object
}
