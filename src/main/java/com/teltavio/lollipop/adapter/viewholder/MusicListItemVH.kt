/*
 * Keeps the title and image views of one music playlist row, looked up from the given root view
 * once.
 */
package com.teltavio.lollipop.adapter.viewholder

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.teltavio.lollipop.R

class MusicListItemVH(root: View) : RecyclerView.ViewHolder(root) {
    val title = root.findViewById<TextView>(R.id.list_item_music_playlist_title)
    val image = root.findViewById<ImageView>(R.id.list_item_music_playlist_image)
}
