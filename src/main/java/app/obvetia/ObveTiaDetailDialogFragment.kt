/*
 * Shows the media of one story tag as a horizontal list in a full-screen dialog that cannot be
 * cancelled, with the list snapping to one item at a time, newest capture first. The tag and start
 * position come from fragment arguments. The media itself is read from the activity-scoped view
 * model and filtered to the tag's media ids. The window is set up when the dialog is created, the
 * two alerts and the list are built once the view exists, and then the list is loaded. Each
 * dismiss() here is followed by onDismissRequest().
 */
package app.obvetia

import android.Manifest
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.sylara.ObveTiaViewModel
import app.sylara.deleteMedia
import com.teltavio.lollipop.databinding.DialogObveTiaDetailBinding
import permission.AsyncResult
import app.storymedia.MediaAdapter
import app.util2.argument
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.ui.MediaData
import com.teltavio.lollipop.data.ui.StoryData
import com.teltavio.lollipop.ui.fragment.obvetia.ObveTiaFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class ObveTiaDetailDialogFragment(private val onDismiss: (() -> Unit)? = null) : DialogFragment() {

    /**
     * A dialog the system re-creates (rotation, process restore) has no callback; it then
     * refreshes the story page it was opened from, as the one caller's callback does.
     */
    val onDismissRequest: () -> Unit
        get() = onDismiss ?: { parentFragmentManager.fragments.filterIsInstance<ObveTiaFragment>().forEach { it.refresh() } }

    private val viewModel: ObveTiaViewModel by activityViewModel()
    /**
     * These keys must match the ones showDialogFragment puts in the arguments bundle, or the
     * defaults are used.
     */
    private val storyTagData: StoryData.Tag by argument("arg_story_tag", StoryData.Tag())
    private val initPosition: Int by argument("arg_position", 0)

    /**
     * Assigned in onCreateDialog, which runs before the view exists, so the attach listener can
     * read its window insets.
     */
    private lateinit var dialog: Dialog
    /**
     * Built in onViewCreated. The adapter's expiry callback can show it because the adapter is
     * attached to the RecyclerView only after this alert is created.
     */
    private lateinit var errorAlertDialog: AlertDialog
    lateinit var deleteConfirmDialog: AlertDialog

    /**
     * Any expired item shows the error alert, and its OK button closes the whole dialog instead of
     * skipping that item.
     */
    val mediaAdapter: MediaAdapter = MediaAdapter(object : MediaAdapter.MediaListener {
        override fun onMediaExpired(data: MediaData) {
            errorAlertDialog.show()
        }
    })

    val storagePermissionHelper = AsyncResult(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Assigned in onViewCreated, so initData and deleteMedia must only run after that point.
     */
    lateinit var storyMediaDetailListLayoutManager: LinearLayoutManager

    var _binding: DialogObveTiaDetailBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before onCreateDialog builds the dialog with this theme.
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog_FullScreen_Translucent)
        // Back presses and outside taps do not close the dialog, so every close goes through code
        // that also calls onDismissRequest.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inputDialog = super.onCreateDialog(savedInstanceState)
        dialog = inputDialog
        dialog.window?.let { window ->
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Lets content draw behind the system bar areas; together with hiding the bars, the
            // media fills the whole screen.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowInsetsControllerCompat(window, window.decorView).apply {
                hide(WindowInsetsCompat.Type.systemBars())
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = DialogObveTiaDetailBinding.inflate(inflater, container, false)
        _binding = binding
        binding.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // displayCutout is only available from API 28, so older devices keep the layout's
                // own heights.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    dialog.window?.decorView?.rootWindowInsets?.displayCutout?.let { displayCutout ->
                        // Extend the top bars below the display cutout
                        binding.topLayout.layoutParams.height += displayCutout.safeInsetTop
                        binding.topView.layoutParams.height += displayCutout.safeInsetTop
                    }
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        errorAlertDialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.alert_dialog_title_alert)
            .setMessage(R.string.alert_dialog_message_media_expired)
            .setPositiveButton(R.string.alert_dialog_btn_ok) { _, _ ->
                dismiss()
                onDismissRequest()
            }
            .setCancelable(false)
            .create()

        // OK acts only while a view binding exists. Cancel closes just this alert and leaves the
        // detail dialog open.
        deleteConfirmDialog = MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.album_story_detail_confirm_delete)
            .setPositiveButton(R.string.alert_dialog_btn_ok) { _, _ ->
                _binding?.let { deleteMedia(it) }
            }
            .setNegativeButton(R.string.alert_dialog_btn_cancel) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .setCancelable(true)
            .create()

        _binding?.also { binding ->
            binding.closeButton.setOnClickListener {
                dismiss()
                onDismissRequest()
            }
            binding.deleteButton.setOnClickListener {
                deleteConfirmDialog.show()
            }
            binding.titleText.text = storyTagData.tagName
            // With the snap helper, a fling settles on a single item, so the first visible
            // position is normally the item being viewed.
            LinearSnapHelper().attachToRecyclerView(binding.mediaRecyclerView)
            storyMediaDetailListLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            binding.mediaRecyclerView.layoutManager = storyMediaDetailListLayoutManager
            binding.mediaRecyclerView.adapter = mediaAdapter

            // A tag without an object id cannot be shown. The error alert appears, and initData is
            // never called.
            if (storyTagData.objectId.isEmpty()) {
                errorAlertDialog.show()
                return
            }

            initData(binding)
        }
    }

    private fun initData(binding: DialogObveTiaDetailBinding) {
        viewLifecycleOwner.lifecycleScope.launch {
            showProgress(binding)

            // Keeps only the media whose id is in the tag's list, then sorts newest first. Items
            // with capture times 100, 300 and 200 end up ordered 300, 200, 100.
            val targetList = viewModel.mediaDataList
                .filter { data -> storyTagData.mediaObjectIdList.contains(data.objectId) }
                .sortedByDescending { data -> data.captureTimeInMillis }
            // Happens, for example, after the last remaining item is deleted. The dialog closes
            // instead of showing an empty list.
            if (targetList.isEmpty()) {
                dismiss()
                onDismissRequest()
            } else {
                // The scroll to initPosition happens only on the first load. Reloads after a
                // delete stay where the user is and do not jump back to the start position.
                val isFirstLoad = mediaAdapter.currentList.isEmpty()
                mediaAdapter.submitList(targetList)
                if (isFirstLoad) {
                    storyMediaDetailListLayoutManager.scrollToPosition(initPosition)
                }
            }

            hideProgress(binding)
        }
    }

    fun deleteMedia(binding: DialogObveTiaDetailBinding) {
        viewLifecycleOwner.lifecycleScope.launch {
            // The visible progress overlay blocks a second delete from starting while one is still
            // running.
            if (isProgressing(binding)) {
                return@launch
            }
            showProgress(binding)

            // Returns a negative value when no item is laid out. In that case nothing is deleted
            // and the overlay is hidden again.
            val position = storyMediaDetailListLayoutManager.findFirstVisibleItemPosition()
            if (position < 0) {
                hideProgress(binding)
                return@launch
            }
            val currentMediaData = mediaAdapter.currentList[position]
            // The item is removed from the view model and the list reloaded only when the delete
            // reports success. On failure, the list stays as it was.
            if (viewModel.deleteMedia(currentMediaData.objectId)) {
                viewModel.removeMedia(currentMediaData)
                initData(binding)
            }

            hideProgress(binding)
        }
    }

    /**
     * The overlay's visibility is the only busy flag; isProgressing reads it back.
     */
    fun showProgress(binding: DialogObveTiaDetailBinding) {
        binding.flProgressing.visibility = View.VISIBLE
    }

    fun hideProgress(binding: DialogObveTiaDetailBinding) {
        binding.flProgressing.visibility = View.GONE
    }

    fun isProgressing(binding: DialogObveTiaDetailBinding): Boolean =
        binding.flProgressing.visibility == View.VISIBLE

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Shows the media of [tag] from [position] on; [onDismissRequest] runs when it closes.
         */
        fun showDialogFragment(tag: StoryData.Tag, position: Int, fragmentManager: FragmentManager, onDismissRequest: () -> Unit) {
            // The callback goes into the constructor, while the tag and position go into the
            // arguments bundle, which the system restores.
            ObveTiaDetailDialogFragment(onDismissRequest).apply {
                arguments = bundleOf("arg_story_tag" to tag, "arg_position" to position)
            }.show(fragmentManager, "ObveTiaDetailDialogFragment")
        }
    }
}
