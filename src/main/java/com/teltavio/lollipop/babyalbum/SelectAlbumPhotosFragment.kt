/*
 * Lists the device's album images in a RecyclerView and lets the user pick exactly TOTAL_SELECTED
 * of them. Each pick or unpick updates the selection count in the fragment-scoped view model and
 * mirrors the photo into faceList of the activity-scoped SelectFaceViewModel. It also refreshes
 * the activity title as "count/total". The action button is enabled only at the full count. Images
 * reload on every resume, and the activity-wide face state is cleared when the fragment is
 * destroyed.
 */
package com.teltavio.lollipop.babyalbum

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.listeners.AlbumImagesObserver2
import app.listeners.ClickDispatcher
import app.listeners.SelectAlbumPhotosAdapter
import app.listeners.SelectAlbumPhotosViewModel
import app.listeners.SelectFaceViewModel
import com.teltavio.lollipop.databinding.SelectAlbumPhotosBinding

class SelectAlbumPhotosFragment : Fragment(), SelectAlbumPhotosAdapter.OnPhotoClickListener {
    /**
     * Non-null only between onCreateView and onDestroyView, so callbacks that use it with !! must
     * run while the view exists.
     */
    var binding: SelectAlbumPhotosBinding? = null
    var adapter: SelectAlbumPhotosAdapter? = null
    val photosViewModel: SelectAlbumPhotosViewModel by viewModels()
    /**
     * Shared with the hosting activity, so faceList built here stays visible to other screens
     * after this fragment's view is gone.
     */
    val babyAlbumViewModel: SelectFaceViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = SelectAlbumPhotosBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // Drops view-bound references so the destroyed view hierarchy is not kept alive until the
        // fragment itself is destroyed.
        adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the image list is fetched again after returning from another
        // screen.
        photosViewModel.loadImages()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.apply {
            adapter = SelectAlbumPhotosAdapter(this@SelectAlbumPhotosFragment)
            recyclerView.layoutManager = LinearLayoutManager(requireContext())
            recyclerView.adapter = adapter
            button.setOnClickListener(ClickDispatcher(this@SelectAlbumPhotosFragment, 1))
            val observer = AlbumImagesObserver2(this, this@SelectAlbumPhotosFragment)
            // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and resume
            // with the new view.
            photosViewModel.imagesByDate.observe(viewLifecycleOwner) {
                observer.invoke(it)
            }

            updateTitle(photosViewModel.selectedCount.toString() + "/$TOTAL_SELECTED")
            // selectedCount lives in the view model, so after view recreation the title and button
            // reflect earlier picks.
            button.isEnabled = photosViewModel.selectedCount == TOTAL_SELECTED
            updateTitle(photosViewModel.selectedCount.toString() + "/$TOTAL_SELECTED")
            flProgressing.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        // Resets the shared face state, so the activity no longer holds photos or a path chosen
        // here.
        babyAlbumViewModel.apply {
            facesByPhoto.clear()
            faceList.clear()
            photoPath = ""
        }
        super.onDestroy()
    }

    override fun onPhotoClick(image: MediaStoreImage, view: ImageView, item: SelectAlbumPhotosAdapter.ListItem) {
        // With a total of 3, going from 2 to 3 selected enables the button, and a fourth
        // unselected tap returns early.
        if (!image.isSelected) {
            // Selection is full: leave the title and button untouched
            if (photosViewModel.selectedCount >= TOTAL_SELECTED) return
            photosViewModel.apply {
                selectedCount += 1
            }
            image.isSelected = true
            view.isSelected = true

            babyAlbumViewModel.apply {
                val fList = babyAlbumViewModel.faceList.map { m -> m.path }
                // The path check keeps faceList free of duplicate photos and stores a copy rather
                // than the adapter's item.
                if (!fList.contains(image.path)) faceList.add(MediaStoreImage.copySelected(image))
            }
        } else {
            photosViewModel.apply {
                selectedCount -= 1
            }
            image.isSelected = false
            view.isSelected = false
            babyAlbumViewModel.apply {
                val fList = babyAlbumViewModel.faceList.map { m -> m.path }
                if (fList.contains(image.path)) faceList.remove(MediaStoreImage.copySelected(image))
            }
        }
        updateTitle(photosViewModel.selectedCount.toString() + "/$TOTAL_SELECTED")
        // Enabled at exactly TOTAL_SELECTED, so deselecting from 3 to 2 disables it again.
        binding!!.button.isEnabled = photosViewModel.selectedCount == TOTAL_SELECTED
    }

    fun updateTitle(txt: String) {
        (requireActivity() as AiMagicActivity).showTitle(txt)
    }

    companion object {
        private const val INITIAL_SELECTED_COUNT = 0
        private const val TOTAL_SELECTED = 3
    }
}
