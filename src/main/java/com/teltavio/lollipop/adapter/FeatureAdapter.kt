/*
 * Lists menu entries, each with an icon and a title, and forwards every row tap to an optional
 * listener. The click listener is attached once when a row is created, and each bind stores the
 * item's id in the row's tag, which is how the listener tells rows apart.
 */
package com.teltavio.lollipop.adapter

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.item.MenuItem
import com.teltavio.lollipop.adapter.viewholder.MenuItemVH

class FeatureAdapter(private val mItemList: ArrayList<MenuItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var listener: OnFeatureClickListener? = null

    fun setListener(listener: OnFeatureClickListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return mItemList.size
    }

    fun createMenuItemViewHolder(container: ViewGroup, position: Int): MenuItemVH {
        val inflater = LayoutInflater.from(container.context)
        val view = inflater.inflate(R.layout.list_item_menu, container, false)
        // Attached once at creation rather than on every bind, since the listener is the adapter
        // itself and the per-row data lives in the tag.
        view.setOnClickListener(this)
        return MenuItemVH(view)
    }

    fun bindMenuItem(holder: MenuItemVH, position: Int) {
        val item = mItemList[position]
        holder.icon.setImageResource(item.iconRes)
        holder.title.text = item.title
        // The tag is overwritten on each bind, so a recycled row reports its current item's id.
        holder.itemView.tag = item.id
    }

    override fun onClick(v: View) {
        // Taps are dropped while no listener is set.
        if (listener != null) {
            listener!!.onClick(v)
        }
    }

    override fun onCreateViewHolder(container: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return createMenuItemViewHolder(container, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindMenuItem(holder as MenuItemVH, position)
    }

    interface OnFeatureClickListener {
        fun onClick(v: View)
    }
}
