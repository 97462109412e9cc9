/*
 * Rebuilds the fragment's gallery grid from a new list. It toggles the placeholder, then walks the
 * list in order, inserting a date header whenever the local day changes and packing items into row
 * entries of three. Nothing is added when no baby is selected.
 */
package app.melvavex

import com.teltavio.lollipop.data.MelvaVex
import app.util.MiscUtils
import java.util.Date

class GalleryListObserver(
    private val fragment: MelvaVexFragment,
    private val viewModel: MelvaVexViewModel
) : (List<MelvaVex>) -> Unit {

    override fun invoke(list: List<MelvaVex>) {
        fragment.placeholderAdapter.showPlaceholder = list.isEmpty()
        fragment.placeholderAdapter.notifyDataSetChanged()

        fragment.items.clear()
        fragment.viewModel.selectedBaby.value?.let {
            var indexRow = 0
            var dateTimestamp = 0L
            // Headers are placed per consecutive run, so a day appears once only if the list
            // arrives ordered by date.
            for (gallery in list) {
                // add a date header whenever the date changes
                if (MiscUtils.truncateToDayLocal(gallery.mediaCreatedAt) != dateTimestamp) {
                    dateTimestamp = MiscUtils.truncateToDayLocal(gallery.mediaCreatedAt)
                    fragment.items.add(MelvaVexFragment.DateItem(fragment.DATE_FORMAT.format(Date(dateTimestamp))))
                    indexRow = 0
                }

                // add gallery to next date row
                val itemRow = if (indexRow % 3 == 0) {
                    // rows of three galleries; the row layout cycles every three rows
                    MelvaVexFragment.GalleryRowItem(
                        when (indexRow / 3 % 3) {
                            // indexRow 0, 3 and 6 start rows with layouts 2, 3 and 4; index 9
                            // gives 9/3%3 = 0 and starts the cycle over.
                            0 -> 2
                            1 -> 3
                            else -> 4
                        }
                    ).also { fragment.items.add(it) }
                } else {
                    // A non-multiple of three always follows a row begun in the same day, since
                    // indexRow resets at each header.
                    fragment.items.lastOrNull() as MelvaVexFragment.GalleryRowItem
                }
                itemRow.galleries.add(MelvaVexFragment.MelvaVexItem(gallery).apply {
                    selected = viewModel.galleries.value?.firstOrNull { it.objectId == gallery.objectId } != null
                })

                indexRow++
            }
        }

        fragment.galleryAdapter.notifyDataSetChanged()
    }
}
