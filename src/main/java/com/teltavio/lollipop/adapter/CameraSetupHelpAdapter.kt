/*
 * Lists help entries, each with a title, a subtitle and at most one of an image or a floating
 * action button. A tap on a button is reported with that button's drawable resource id.
 * setHelpItems replaces the list and rebinds every row, and a null list shows no rows.
 */
package com.teltavio.lollipop.adapter

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.item.HelpItem
import com.teltavio.lollipop.adapter.viewholder.HelpItemVH

class CameraSetupHelpAdapter(private var items: ArrayList<HelpItem>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var listener: OnHelpItemClickListener? = null

    fun setListener(listener: OnHelpItemClickListener?) {
        this.listener = listener
    }

    override fun onClick(v: View) {
        // The int passed as position is the fab's tag, which bindHelpItem sets to the drawable
        // resource id, not to the adapter position. Only fabs get this listener.
        listener?.onItemClick(v, v.tag.toString().toInt())
    }

    fun setHelpItems(items: ArrayList<HelpItem>?) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    fun createHelpItemViewHolder(container: ViewGroup, position: Int): HelpItemVH {
        val inflater = LayoutInflater.from(container.context)
        val view = inflater.inflate(R.layout.list_item_help, container, false)
        return HelpItemVH(view)
    }

    override fun onCreateViewHolder(container: ViewGroup, position: Int): RecyclerView.ViewHolder {
        return createHelpItemViewHolder(container, position)
    }

    fun bindHelpItem(holder: HelpItemVH, position: Int) {
        items?.let {
            holder.title.text = it[position].title
            holder.subtitle.text = it[position].subtitle
            // Both views are hidden first because holders are recycled. A positive fabRes wins
            // over imageRes: with imageRes 5 and fabRes 7, only the fab is shown.
            holder.image.visibility = View.GONE
            holder.fab.visibility = View.GONE
            if (it[position].imageRes > 0) {
                holder.image.setImageResource(it[position].imageRes)
                holder.image.visibility = View.VISIBLE
            }
            if (it[position].fabRes > 0) {
                holder.image.visibility = View.GONE
                holder.fab.visibility = View.VISIBLE
                holder.fab.tag = it[position].fabRes
                holder.fab.setImageResource(it[position].fabRes)
                holder.fab.setOnClickListener(this)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // There is only one view type, so every holder is a HelpItemVH.
        bindHelpItem(holder as HelpItemVH, position)
    }

    interface OnHelpItemClickListener {
        fun onItemClick(v: View, position: Int)
    }
}
