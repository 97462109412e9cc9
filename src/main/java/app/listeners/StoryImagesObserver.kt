/*
 * Fills the search results from each non-empty map. It replaces storyImages with every image in
 * the map, shows them in the adapter with no preselected paths, and enables the footer button.
 */
package app.listeners

import com.teltavio.lollipop.babyalbum.MediaStoreImage
import com.teltavio.lollipop.babyalbum.SearchBabyPhotosFragment
import com.teltavio.lollipop.databinding.SearchBabyPhotosBinding

class StoryImagesObserver(
    private val fragment: SearchBabyPhotosFragment,
    private val binding: SearchBabyPhotosBinding
) : (Map<String, List<MediaStoreImage>>) -> Unit {

    override fun invoke(map: Map<String, List<MediaStoreImage>>) {
        // An empty result leaves the previous images and the footer state as they were.
        if(map.isEmpty()){
            return
        }
         fragment.babyPhotosViewModel.storyImages.clear()

        for (data in map){
            fragment.babyPhotosViewModel.storyImages.addAll(data.value)
        }
            fragment.adapter?.submitList(
                SelectAlbumPhotosAdapter.BUILDER.buildItems(map, true, emptyList())
            )

        binding.footerButton.isEnabled = true
    }
}
