/*
 * Applies a freshly loaded album to the photo-selection screen. It hides the progress overlay and
 * refreshes both the list and the view model's album cache. It then drops selections no longer
 * present in the album and updates the count title and the confirm button.
 */
package app.listeners

import android.view.View
import com.teltavio.lollipop.babyalbum.MediaStoreImage
import com.teltavio.lollipop.babyalbum.SelectAlbumPhotosFragment
import com.teltavio.lollipop.databinding.SelectAlbumPhotosBinding

class AlbumImagesObserver2(private val binding: SelectAlbumPhotosBinding,
                           private val selectFragmentList: SelectAlbumPhotosFragment
) : Function1<Map<String, List<MediaStoreImage>>, Unit> {

    override fun invoke(newAlbum : Map<String, List<MediaStoreImage>>) {
        binding.flProgressing.visibility = View.GONE
        selectFragmentList.babyAlbumViewModel.albumImages.clear()
        // Selections reach the adapter as paths, taken before the pruning below.
        val selected = selectFragmentList.babyAlbumViewModel.selectedImages.map { x ->
            x.path
        }
        selectFragmentList.adapter?.submitList(SelectAlbumPhotosAdapter.buildItems(newAlbum, true, selected))
        selectFragmentList.babyAlbumViewModel.albumImages.putAll(newAlbum)

        // Collects every image of the new album so each selection can be checked for membership.
        val tmpToRemove = mutableListOf<MediaStoreImage>()
        newAlbum.forEach {
            tmpToRemove.addAll(it.value)
        }

        // Iterates a copy so removals from selectedImages do not disturb the loop; each removal
        // lowers selectedCount by one.
        for (x in selectFragmentList.babyAlbumViewModel.selectedImages.toMutableList()) {
            if (!tmpToRemove.contains(x)) {
                selectFragmentList.babyAlbumViewModel.selectedImages.remove(x)
                selectFragmentList.photosViewModel.selectedCount--
            }
        }
        selectFragmentList.updateTitle("${selectFragmentList.photosViewModel.selectedCount}/3")
        // The button is enabled only at exactly three selections.
        selectFragmentList.binding!!.button.isEnabled = selectFragmentList.photosViewModel.selectedCount == 3
    }
}
