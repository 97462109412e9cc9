/*
 * Keeps the title view of a music list category header row, found once for the adapter to set.
 */
package com.teltavio.lollipop.adapter.viewholder

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.teltavio.lollipop.R

class MusicListCategoryItemVH(root: View) : RecyclerView.ViewHolder(root) {
    private val root = itemView
    val title = itemView.findViewById<TextView>(R.id.music_player_category_title)
}
