/*
 * Keeps the title and icon views of one menu row, found once when the holder is created, for an
 * adapter to bind.
 */
package com.teltavio.lollipop.adapter.viewholder

import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.teltavio.lollipop.R

class MenuItemVH(root: View) : RecyclerView.ViewHolder(root) {
    private val root = itemView
    val title = itemView.findViewById<TextView>(R.id.list_item_menu_title)
    val icon = itemView.findViewById<ImageView>(R.id.list_item_menu_icon)
}
