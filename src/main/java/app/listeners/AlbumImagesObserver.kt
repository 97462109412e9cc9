/*
 * Reacts to each new album map by hiding the progress overlay, showing the images in the adapter
 * with the current selection marked, and then dropping any selection that is no longer in the map
 * before refreshing the selection UI. The counters and the selection live in the fragment's view
 * models, so this observer changes state that the fragment also reads.
 */
package app.listeners

import android.view.View
import com.teltavio.lollipop.babyalbum.AddPhotosFragment
import com.teltavio.lollipop.babyalbum.MediaStoreImage
import com.teltavio.lollipop.databinding.FragmentAddPhotosBinding

class AlbumImagesObserver(
    private val binding: FragmentAddPhotosBinding,
    private val fragment: AddPhotosFragment
) : (Map<String, List<MediaStoreImage>>) -> Unit {

    override fun invoke(map: Map<String, List<MediaStoreImage>>) {
        binding.flProgressing.visibility = View.GONE

        // The counters are seeded only when one of them is empty. Each key gets its image count
        // and a zero, and nothing is seeded if imagesByDate has no value.
        if (fragment.imageViewModel.imagesByDate2.isEmpty() || fragment.imageViewModel.dateCounts.isEmpty()) {
            fragment.imageViewModel.imagesByDate.value?.forEach { (key, value) ->
                fragment.imageViewModel.imagesByDate2[key] = value.size
                fragment.imageViewModel.dateCounts[key] = 0
            }
        }

        val selected = fragment.selectionViewModel.selectedImages
        val selectedPaths = selected.map { it.path }
        fragment.adapter?.submitList(
            SelectAlbumPhotosAdapter.BUILDER.buildItems(map, false, selectedPaths)
        )

        // Remove selected images that are no longer among the shown album images
        val allSelectedDateImages = ArrayList<MediaStoreImage>()
        map.forEach { allSelectedDateImages.addAll(it.value) }
        // Iterating over a copy lets the loop remove entries from selectedImages. Each removal
        // lowers selectedCount by one, so the count is right before updateSelectionUi runs.
        selected.toList().forEach { selectedImage ->
            if (!allSelectedDateImages.contains(selectedImage)) {
                fragment.selectionViewModel.selectedImages.remove(selectedImage)
                fragment.imageViewModel.selectedCount -= 1
            }
        }
        fragment.updateSelectionUi()
    }
}
