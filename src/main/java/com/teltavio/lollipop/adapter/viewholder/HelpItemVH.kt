/*
 * Holds the title, subtitle, image and floating action button of one help list row, looked up once
 * from the row layout so an adapter can fill them without searching the views again.
 */
package com.teltavio.lollipop.adapter.viewholder

import com.google.android.material.floatingactionbutton.FloatingActionButton
import androidx.recyclerview.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.teltavio.lollipop.R

class HelpItemVH(root: View) : RecyclerView.ViewHolder(root) {
    private val root = itemView
    val title = itemView.findViewById<TextView>(R.id.list_item_title)
    val subtitle = itemView.findViewById<TextView>(R.id.list_item_subtitle)
    val image = itemView.findViewById<ImageView>(R.id.list_item_image)
    val fab = itemView.findViewById<FloatingActionButton>(R.id.list_item_fab)
}
