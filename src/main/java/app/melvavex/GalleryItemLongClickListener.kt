/*
 * A long press outside selection mode switches the fragment into selection mode, toggles the
 * pressed item, and shows the item's selected flag on its GalleryView. In selection mode the press
 * is consumed with no effect.
 */
package app.melvavex

import android.view.View
import com.teltavio.lollipop.melvavex.GalleryView

class GalleryItemLongClickListener(
    val selectionHost: MelvaVexFragment.GalleryAdapter,
    val gallery: MelvaVexFragment,
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val adapter = selectionHost
        val fragment = gallery
        if (!adapter.selectionMode) {
            fragment.enterSelectionMode()
            val item = view.tag as MelvaVexFragment.MelvaVexItem
            adapter.toggleSelection(item)
            (view as GalleryView).checked = item.selected
        }
        return true
    }
}
