/*
 * Shows a three-column grid previewing the media of a story upload, grouped by tag, and sends the
 * user onward or closes the flow from there. The fragment registers one listener with
 * viewModel.uploadTaskManager once its dialogs exist and removes it when the view is destroyed.
 * Each progress callback rebuilds the list through buildPreviewMediaList and submits it to the
 * shared adapter. A failure callback shows one of two non-cancelable dialogs whose OK finishes the
 * host activity. The Next button sets the upload flag and then navigates differently depending on
 * which activity hosts the fragment.
 */
package com.teltavio.lollipop.ui.fragment.createstory

import adapter.SelectAlbumPhotoAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import app.manager.StoryUploadTaskManager
import app.util2.argument
import com.teltavio.lollipop.babyalbum.MediaStoreImage
import com.teltavio.lollipop.R
import com.teltavio.lollipop.babyalbum.AiMagicActivity
import com.teltavio.lollipop.babyalbum.ManualAddPhotosActivity
import com.teltavio.lollipop.data.ui.StoryUploadMedia
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.teltavio.lollipop.databinding.FragmentAiTagPreviewBinding
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import story2.AiTagUploadCoroutine
import viewmodel.AiTagPreviewViewModel

class AiTagPreviewFragment : Fragment() {
    private val logTag = "AiTagPreviewFragment"
    /**
     * Read from the fragment arguments under KEY_BABY_ID, falling back to an empty string when
     * absent.
     */
    val babyId: String by argument(KEY_BABY_ID, "")
    val images by argument(KEY_IMAGES, ArrayList<MediaStoreImage>())
    /**
     * Gate for buildPreviewMediaList: while this stays empty, every progress update submits an
     * empty list.
     */
    var cachedBabyId = ""
    var binding: FragmentAiTagPreviewBinding? = null
    /**
     * The lateinit dialogs are created in onViewCreated before the listener is attached, so
     * callbacks never reach them uninitialized.
     */
    lateinit var uploadCommonErrorAlertDialog: AlertDialog
    private lateinit var uploadNetworkErrorAlertDialog: AlertDialog
    private lateinit var tagHintDialog: AlertDialog
    val viewModel: AiTagPreviewViewModel by viewModel()
    var startTimeMillis = 0L
    /**
     * Created with the fragment rather than the view, so it survives view recreation and is
     * reattached to each new RecyclerView.
     */
    val mediaAdapter = SelectAlbumPhotoAdapter()
    companion object {
        private const val KEY_BABY_ID = "arg_baby_id"
        private const val KEY_IMAGES = "arg_media_store_images"
    }


    /**
     * Only the two known host activities get their action bar adjusted; any other host is left as
     * is.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        when (context) {
            is AiMagicActivity -> {
                context.actionBarController.hideLeftIcon()
            }
            is ManualAddPhotosActivity -> {
                context.actionBarController.hideLeftIcon()
                context.actionBarController.setTitle("")
            }
            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        startTimeMillis = System.currentTimeMillis()
        // Back presses are consumed and ignored while this screen is shown
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
        }
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        return FragmentAiTagPreviewBinding.inflate(inflater, container,false).let {
            binding = it
            it.root
        }
    }

    override fun onDestroyView() {
        // Detaching the same listener instance that onViewCreated attached keeps one registration
        // per view lifecycle.
        viewModel.uploadTaskManager.detachListener(uploadListener)
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tagHintDialog =
            MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(R.string.str_common_notice)
                setMessage(R.string.string_made_with_ai_lore)
                setPositiveButton(R.string.str_common_ok) { dialog, _ ->
                    dialog.dismiss()
                }
                setCancelable(false)
            }.create()


        // Cancelable is off, so the only way out is OK, which finishes the host activity.
        uploadCommonErrorAlertDialog =
            MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(R.string.str_common_notice)
                setMessage(R.string.str_common_something_went_wrong)
                setPositiveButton(
                    R.string.str_common_ok
                ) { _, _ ->
                    requireActivity().finish()
                }
                setCancelable(false)
            }.create()
        uploadNetworkErrorAlertDialog =
            MaterialAlertDialogBuilder(requireContext()).apply {
                setTitle(R.string.str_common_notice)
                setMessage(R.string.bulk_upload_network_error_notice)
                setPositiveButton(
                    R.string.str_common_ok
                ) { _, _ ->
                    requireActivity().finish()
                }
                setCancelable(false)
            }.create()
        // This must follow the dialog creation above, since onFailed may use those dialogs as soon
        // as the listener is registered.
        viewModel.uploadTaskManager.attachListener(uploadListener)

        binding?.let { binding ->
            binding.btnNext.setOnClickListener {
                // The flag is set before branching, so the AiMagicActivity branch reads the
                // updated state when it calls leftIconIsFalse.
                viewModel.isUploading(true)
                // Hosts other than these two activities get no navigation; the click only sets the
                // uploading flag.
                when (requireActivity()) {
                    is AiMagicActivity -> {
                        findNavController().navigate(
                            R.id.action_select_to_grid
                        )
                        (requireActivity() as AiMagicActivity).leftIconIsFalse(viewModel.isUploading() || viewModel.isNavigating())
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                        // This page's own callback takes that press while the pops above are pending,
                        // so the flow is closed here, as the upload dialogs' OK closes it.
                        requireActivity().finish()

                    }

                    is ManualAddPhotosActivity -> {
                        findNavController().navigate(
                            R.id.action_aitagpreview_to_albumselect
                        )
                    }
                }
            }

            binding.recyclerView.run {
                layoutManager = GridLayoutManager(requireContext(), 3)
                adapter = mediaAdapter
            }

            // Bound to the view lifecycle, so the coroutine is cancelled when the view is
            // destroyed.
            viewLifecycleOwner.lifecycleScope.launch {
                AiTagUploadCoroutine(binding)
            }
        }
    }


    // Picks one random media per tag, followed by the media still without a preview when uploadOngoing is set
    fun buildPreviewMediaList(
        mediaList: List<StoryUploadMedia>,
        uploadOngoing: Boolean
    ): List<StoryUploadMedia> {
        mediaList.size.let {
            if (cachedBabyId.isEmpty()) {
                return emptyList()
            }
        }
        // LinkedHashMap keeps tags in first-seen order, so the preview order follows where each
        // tag first appears in mediaList.
        val mediaMapByTag: MutableMap<String, ArrayList<StoryUploadMedia>> = LinkedHashMap()

        mediaList.map { media ->
            media.let {
                    // Each media is copied once per tag, with tagList narrowed to that single tag.
                    // For example, A with tags x and y plus B with tag y gives x:[A(x)] and
                    // y:[A(y), B(y)].
                    it.tagList.let {
                        for (s in it) {
                            // Empty tag strings are skipped, so media that have only empty tags
                            // produce no tag entry.
                            if (s.isNotEmpty()) {
                                val traversalCurrentMedia = mediaMapByTag.getOrDefault(s, ArrayList())
                                traversalCurrentMedia.add(
                                    media.copy(
                                        tagList = listOf(
                                            s,
                                        )
                                    )
                                )
                                // The write-back is required because getOrDefault returns a new
                                // list that is not stored in the map.
                                mediaMapByTag[s] = traversalCurrentMedia
                            }
                        }
                    }

            }
        }

        val selectedMedia: MutableList<StoryUploadMedia> =
            mediaMapByTag.map {
                it.value
                    .let {
                        // Every bucket holds at least one item, because a key is only added along
                        // with a media. The pick is random on each call, so successive progress
                        // updates can show different media for the same tag.
                        it.random()
                    }
            } as MutableList<StoryUploadMedia>

        selectedMedia.size.let {
            val uploadingMediaList: ArrayList<StoryUploadMedia> = ArrayList()
            mediaList.map { media: StoryUploadMedia ->
                media.let {
                    // Media whose preview URL is still empty are treated as not yet uploaded and
                    // can be listed in addition to their tag picks.
                    if (it.thumbnailImageFileInfo.imagePreviewUrl.isEmpty()) {
                        uploadingMediaList.add(it)
                    }
                }
            }
            val alphaMediaList: MutableList<StoryUploadMedia> = ArrayList()
            alphaMediaList.addAll(selectedMedia)
            // With the earlier example and B still lacking a preview URL, an ongoing upload yields
            // [A(x), pick of y, B]. When the upload is not ongoing, only the first two items
            // remain.
            if (uploadOngoing) {
                alphaMediaList.run { addAll(uploadingMediaList) }
            }
            return alphaMediaList
        }
    }

    private val uploadListener =
        object : StoryUploadTaskManager.Listener {
            override fun onProgress(
                totalCount: Int,
                completedCount: Int,
                mediaList: List<StoryUploadMedia>
            ) {
                logTag.let {
                    // An empty mediaList leaves the adapter showing whatever it last received.
                    if (mediaList.isNotEmpty()) {
                        // Any totalCount other than 100 counts as ongoing, which includes
                        // still-uploading media in the preview.
                        val uploadOngoing = totalCount != 100
                        if (uploadOngoing) {
                            mediaAdapter.submitList(
                                buildPreviewMediaList(
                                    mediaList,
                                    true
                                )
                            )
                        } else {
                            mediaAdapter.submitList(
                                buildPreviewMediaList(
                                    mediaList,
                                    false
                                )
                            )
                        }
                    }

                }
            }

            override fun onFinished() {

            }

            override fun onFailed(reason: StoryUploadMedia.FailureReason) {
                // Launching on lifecycleScope moves the dialog work onto the main thread, whatever
                // thread delivers the callback.
                val lifecycleScope = viewLifecycleOwner.lifecycleScope
                lifecycleScope.launch {
                    // When the view has already been torn down, the failure is dropped and no
                    // dialog is shown.
                    if (binding != null) {
                        reason.let {
                            when (it) {
                                StoryUploadMedia.FailureReason.NETWORK_ISSUE -> {
                                    uploadNetworkErrorAlertDialog.run {
                                        // The isShowing check keeps repeated failure callbacks
                                        // from calling show on a dialog that is already open.
                                        isShowing.let {
                                            if (!it) {
                                                show()
                                            }
                                        }
                                    }
                                }

                                // Reasons other than these two are ignored and show nothing.
                                StoryUploadMedia.FailureReason.OTHER -> {
                                    uploadCommonErrorAlertDialog.run {
                                        isShowing.let {
                                            if (!it) {
                                                show()
                                            }
                                        }
                                    }
                                }

                                else -> {}
                            }
                        }
                    }
                }
            }
        }
}
