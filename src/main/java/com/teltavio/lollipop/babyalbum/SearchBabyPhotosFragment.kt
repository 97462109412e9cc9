/*
 * Shows face-search results in a vertical list and lets the user toggle photos into selectedFaces,
 * a list held by the activity-scoped SelectFaceViewModel. The search view model is built from that
 * model's facesByPhoto and embedding. With no embedding, the fragment pauses Glide and sets
 * nothing else up. Each click keeps selectedCount, the image's flag, the holder view and
 * selectedFaces in step.
 */
package com.teltavio.lollipop.babyalbum

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.teltavio.lollipop.databinding.SearchBabyPhotosBinding
import app.listeners.EndTimeClickListener
import app.listeners.LoadingStateObserver
import app.listeners.SearchBabyPhotosAdapter
import app.listeners.SearchBabyPhotosViewModel
import app.listeners.SelectAlbumPhotosAdapter
import app.listeners.SelectFaceViewModel
import app.listeners.StoryImagesObserver
import kotlinx.coroutines.Deferred
import com.teltavio.lollipop.R
import com.bumptech.glide.Glide
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SearchBabyPhotosFragment : Fragment(), SelectAlbumPhotosAdapter.OnPhotoClickListener {

    private var binding: SearchBabyPhotosBinding? = null
    val babyPhotosViewModel: SelectFaceViewModel by activityViewModels()
    /**
     * Koin builds this view model lazily on first access and reads facesByPhoto and embedding from
     * the shared model at that moment.
     */
    val selectionViewModel: SearchBabyPhotosViewModel by viewModel {
        parametersOf(babyPhotosViewModel.facesByPhoto, babyPhotosViewModel.embedding)
    }
    private val cache: MutableMap<Int, View> = mutableMapOf()
    var job: Deferred<*>? = null

    var adapter: SearchBabyPhotosAdapter? = null

    override fun onPhotoClick(image: MediaStoreImage, holder: ImageView, listItem: SelectAlbumPhotosAdapter.ListItem) {
        if (!image.isSelected) {
            // The count moves by one per click, in step with selectedFaces, and drives the button
            // state set below.
            selectionViewModel.selectedCount++  //increment vm count
            image.isSelected = true
            holder.isSelected = true
            // add to selection list
            if (!babyPhotosViewModel.selectedFaces.contains(image))
                babyPhotosViewModel.selectedFaces.add(image)
        } else {
            selectionViewModel.selectedCount-- //decrement vm count
            image.isSelected = false
            holder.isSelected = false
            // remove from selection list
            if (babyPhotosViewModel.selectedFaces.contains(image))
                babyPhotosViewModel.selectedFaces.remove(image)
        }
        // Example: selecting two photos and then deselecting one leaves a count of 1, so the
        // button stays enabled; deselecting the last photo disables it.
        binding!!.button.isEnabled = selectionViewModel.selectedCount != 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return SearchBabyPhotosBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroy() {
        // The selection lives in the activity-scoped model, so it is cleared here rather than in
        // onDestroyView; it survives view recreation but not the fragment itself.
        babyPhotosViewModel.selectedFaces.clear()
        super.onDestroy()
    }

    override fun onDestroyView() {
        adapter = null
        binding = null
        super.onDestroyView()
        cache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flag is set before the embedding check, so it is raised even when the early return
        // skips the list setup.
        babyPhotosViewModel.isDetectionDone = true

        if (babyPhotosViewModel.embedding == null) {
            Glide.with(this).pauseRequests()
            return
        }
            binding?.run {
                adapter = SearchBabyPhotosAdapter(this@SearchBabyPhotosFragment)
                recyclerView.layoutManager = LinearLayoutManager(requireContext())
                recyclerView.adapter = adapter
                button.text = getString(R.string.done)
                button.setOnClickListener(EndTimeClickListener(this@SearchBabyPhotosFragment, this, 0))

                // Both observers are bound to viewLifecycleOwner, so they detach when the view is
                // destroyed and are added again on the next onViewCreated.
                selectionViewModel.loading.observe(viewLifecycleOwner,
                    Observer(LoadingStateObserver(this@SearchBabyPhotosFragment, this)))

                selectionViewModel.albumImages.observe(viewLifecycleOwner,
                    Observer(StoryImagesObserver(this@SearchBabyPhotosFragment, this)))

                (requireActivity() as AiMagicActivity).showTitle("")
            }
    }
}
