/*
 * Shows a music list that mixes category headers with playable entries, and keeps track of the
 * selected entry. categoryPositions holds the indexes of the header rows. It is built in init and
 * again by refreshItems, which must be called after the list changes. Each entry row is tagged
 * with its position and with the index of the nearest header at or above it. The listener hears
 * about clicks, and about selected rows as they bind.
 */
package com.teltavio.lollipop.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltavio.lollipop.R
import com.teltavio.lollipop.adapter.item.MusicItem
import com.teltavio.lollipop.adapter.viewholder.MusicListCategoryItemVH
import com.teltavio.lollipop.adapter.viewholder.MusicListItemVH

class MusicListAdapter(private val mContext: Context, private var items: ArrayList<MusicItem>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener {

    private var listener: OnMusicItemClickListener? = null

    private var selectedItem: MusicItem? = null

    /**
     * Header indexes in ascending list order, which the scan in onBindViewHolder relies on.
     */
    private val categoryPositions = ArrayList<Int>()

    init {
        updateCategoryPositions()
    }

    fun setListener(listener: OnMusicItemClickListener?) {
        this.listener = listener
    }

    private fun updateCategoryPositions(){
        categoryPositions.clear()
        items?.forEach {
            if (it.isCategory){
                categoryPositions.add(items!!.indexOf(it))
            }
        }
    }

    /**
     * Does nothing when no item has been selected. Otherwise it clears every selected flag, marks
     * the remembered item and rebinds all rows so that isSelected matches.
     */
    fun highlightSelected() {
        selectedItem?.let {
            deselectAll()
            it.selected = true
            notifyDataSetChanged()
        }
    }

    fun clearSelectedItem() {
        // Only forgets the reference. The items' selected flags stay as they are.
        selectedItem = null
    }

    override fun onClick(v: View) {
        // The row tag holds the adapter position set in onBindViewHolder. The clicked item becomes
        // selectedItem before the listener runs, but selected flags change only when
        // highlightSelected is called.
        selectedItem = items?.get(v.tag.toString().toInt())
        listener?.onItemClick(v, selectedItem)
    }

    private fun deselectAll() {
        items?.let {
            for (i in 0 until it.size) {
                it[i].selected = false
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // getItemCount returns 0 for a null list, so this runs only when items is set.
        val item = items!![position]
        return if (item.isCategory) {
            CATEGORY
        } else {
            ITEM
        }
    }

    override fun onCreateViewHolder(container: ViewGroup, position: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // The parameter is really the view type, and any type other than ITEM gets the category
        // layout.
        if (position != ITEM) {
            val v = LayoutInflater.from(mContext).inflate(R.layout.list_item_music_playlist_category, container, false)
            holder = MusicListCategoryItemVH(v)
        } else {
            val v = LayoutInflater.from(mContext).inflate(R.layout.list_item_music_playlist, container, false)
            holder = MusicListItemVH(v)
        }

        return holder
    }

    override fun getItemCount(): Int {
        return items?.size ?:0
    }

    override fun onBindViewHolder(vh: RecyclerView.ViewHolder, position: Int) {
        //find the last category at or before this item
        val root = (0 until categoryPositions.size).filter { categoryPositions[it] <= position }
        var categoryName = -1 //default root category
        root.forEach {
            categoryName = categoryPositions[it]
        }

        items?.let {
            if (vh is MusicListCategoryItemVH ) {
                    vh.title.text = it[position]. title
            }

            if (vh is MusicListItemVH) {
                    vh.title.text = it[position]. title
                    if (it[position].imageRes > 0) {
                        vh.image.setImageResource(it[position].imageRes)
                        vh.image.visibility = View.VISIBLE
                    } else {
                        vh.image.visibility = View.GONE
                    }
                    vh.itemView.tag = position
                    vh.itemView.setTag("ITEM_CATEGORY_NAME".hashCode(), categoryName)
                    vh.itemView.isSelected = it[position].selected
                    // A row bound as selected calls onItemSelected again on every bind, for
                    // example when it scrolls back into view, and becomes selectedItem again.
                    if (vh.itemView.isSelected) {
                        listener?.onItemSelected(vh.itemView, it[position])
                        selectedItem = it[position]
                    }
                    vh.itemView.setOnClickListener(this)
            }
        }
    }

    fun refreshItems(){
        // Header indexes are recomputed before notifying, so the rebinds use the new layout of the
        // list.
        updateCategoryPositions()
        notifyDataSetChanged()
    }

    interface OnMusicItemClickListener {
        fun onItemClick(v: View, item: MusicItem?)
        fun onItemSelected(v: View, item: MusicItem?)
    }

    companion object {
        private const val CATEGORY = 1
        private const val ITEM = 2
    }
}
