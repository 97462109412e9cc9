/*
 * Shows a camera's video summaries in a swipe-to-refresh list and turns taps on row buttons into
 * share, save, download or snooze actions. The camera id from the arguments selects the view
 * model. Its LiveData streams drive the list, the empty state, the refresh spinner and a set of
 * lazily built dialogs. Export and download go through a storage-permission gate first. A loading
 * result shows a blocking dialog, which a success or error result dismisses before the view
 * model's result is reset.
 */
package com.teltavio.lollipop.videosummary

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Resource
import com.teltavio.lollipop.databinding.FragmentVideoSummaryListBinding
import app.util2.argument
import app.media.EdgeToEdgeWindow
import app.media.ShareScanListener
import camerasettings.DialogActionListener
import camerasettings.MultiActionClickListener
import videosummary.VideoSummaryViewModel
import videosummary.DeleteOrDownloadAction
import videosummary.ExportVideoAction
import videosummary.VideoSummaryAdapter
import videosummary.saveToGallery
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class VideoSummaryListFragment : Fragment() {

    companion object{
        /**
         * Argument key that `argument` reads the camera id under; an absent argument yields an
         * empty string.
         */
        private const val CAMERA_ID_KEY = "camera_id"
    }

    private val cameraId by argument(this, CAMERA_ID_KEY, "")
    /**
     * Koin builds the view model lazily with the camera id as its parameter, so the id is read
     * from the arguments on first access of viewModel.
     */
    val viewModel by viewModel<VideoSummaryViewModel> {parametersOf(cameraId)}

    /**
     * Non-null only from onCreateView until onDestroyView; the `!!` in onViewCreated relies on
     * this window.
     */
    var binding: FragmentVideoSummaryListBinding? = null

    // The permission result callback
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { isGranted ->
        if (!isGranted) {
            // A grant does nothing here: the task that asked for the permission was not kept, so
            // the user has to tap the action again.
            Toast.makeText(requireContext(), R.string.permission_denied, Toast.LENGTH_SHORT)
                .show()
        }
    }

    // Progress dialog for operations
    private val progressDialog by lazy {
        val dialogView = layoutInflater.inflate(R.layout.dialog_downloading_video, null)
        // Built once on first use and then reused, so the observer's show and dismiss calls act on
        // the same dialog. Because it is not cancelable, back presses and outside taps leave it
        // open; only its button or a finished result closes it.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.downloading_video_title)
            .setMessage(R.string.downloading_video_msg)
            .setView(dialogView)
            .setNegativeButton(R.string.cancel, DialogActionListener(this, 15))
            .setCancelable(false)
            .create()
    }


    private val busyDialog by lazy {
        val dialog = Dialog(requireContext())
        // A transparent window background leaves only the please-wait layout visible, without the
        // default dialog frame.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_please_wait)
        dialog
    }

    private val exportSuccessDialog by lazy {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.dialog_export_success_title)
            .setMessage(R.string.dialog_export_success_msg)
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    private val errorDialog by lazy {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.dialog_error_title)
            .setMessage(R.string.dialog_error_msg)
            .setPositiveButton(R.string.dialog_ok, null)
            .create()
    }

    val downloadedDialog by lazy {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.downloaded)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    /**
     * The theme is set before inflation so that attributes resolved while inflating the layout
     * come from the summary theme.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Apply the summary theme to the inflater's context before inflating
        inflater.context.setTheme(R.style.AppTheme_SummaryTheme)
        // Inflate your XML layout file using ViewBinding
        val view =  FragmentVideoSummaryListBinding.inflate(inflater, container, false)
        binding = view
        return view.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Release any references and clean up resources
        binding = null
    }

    /**
     * Bar colours are resolved from the theme applied in onCreateView, so this must run after it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Perform further view setup and initialization
        activity?.let { activity ->
            activity.resources.run {
                val typedValue = TypedValue()
                val theme = activity.theme
                theme.resolveAttribute(
                    android.R.attr.colorBackground,
                    typedValue,
                    true
                )
                // With reference resolution on, `data` holds the final colour int even when the
                // attribute points to a colour resource.
                val backgroundColor: Int = typedValue.data

                activity.window.statusBarColor = backgroundColor
                activity.window.navigationBarColor = backgroundColor
                EdgeToEdgeWindow.setUpSystemBars(activity.window)
                // uiMode packs several flags, so only the night bits are compared. For example,
                // 0x21 (normal type 0x01 plus night 0x20) masked with 0x30 gives 0x20, which is
                // night mode.
                if ((configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    EdgeToEdgeWindow.applyNightMode(activity.window)
                } else {
                    EdgeToEdgeWindow.applyDayMode(activity.window)
                }
            }
        }

        binding!!.run {
            toolbar.setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }

            layoutSwipeRefresh.setOnRefreshListener {
                viewModel.refresh()
            }

            // The callback receives the id of the tapped button and the row's summary; ids not
            // listed are ignored.
            val adapter = VideoSummaryAdapter { action, summary ->
                when (action) {
                    R.id.share_btn -> {
                        // A file already on the device is shared at once. Otherwise export runs
                        // first, behind the storage check.
                        if (summary.isDownloaded()) {
                            shareFile(summary.filePath!!)
                        } else {
                            withStoragePermission(ExportVideoAction(this@VideoSummaryListFragment, summary))
                        }
                    }

                    R.id.save_btn -> {
                        val fileName = summary.objectId
                        viewModel.saveToGallery(summary)
                    }

                    R.id.download_btn -> {
                        withStoragePermission(DeleteOrDownloadAction(this@VideoSummaryListFragment, summary))
                    }

                    R.id.snooze_btn -> {
                        AlertDialog.Builder(requireContext())
                            .setMessage(R.string.error_shutdown_camera)
                            .setPositiveButton(
                                R.string.ok,
                                MultiActionClickListener(
                                    this@VideoSummaryListFragment,
                                    summary,
                                    6
                                )
                            )
                            .setNegativeButton(R.string.cancel, null)
                            .create()
                            .show()
                    }
                }
            }
            recyclerView.adapter = adapter

            // True keeps the pull-to-refresh spinner turning, so it mirrors generation state and
            // not only manual pulls.
            viewModel.generationEnabled.observe(viewLifecycleOwner) {
                layoutSwipeRefresh.isRefreshing = it
            }

            viewModel.validVideoSummaries.observe(viewLifecycleOwner) { result ->
                emptyLayout.visibility = if (result.isEmpty()) View.VISIBLE else View.GONE
                // While the list is empty the swipe layout is hidden, so pull-to-refresh is
                // unavailable until summaries arrive. The empty list is still submitted so that
                // the adapter clears its old rows.
                layoutSwipeRefresh.visibility = if (result.isEmpty()) View.GONE else View.VISIBLE
                adapter.submitList(result)
            }

            // Observe operation results
            viewModel.operationResult.observe(viewLifecycleOwner) { resource ->
                when (resource) {
                    is Resource.Loading -> progressDialog.show()
                    is Resource.Success -> {
                        progressDialog.dismiss()
                        // Only a result of exactly true shows the downloaded dialog; false or null
                        // just closes the progress dialog.
                        if (resource.data == true)
                            downloadedDialog.show()
                        // LiveData hands its latest value to new observers. Resetting it stops a
                        // recreated view from replaying the dialog. Loading is not reset, so it
                        // reopens the progress dialog.
                        viewModel.clearOperationResult()
                    }

                    is Resource.Error -> {
                        progressDialog.dismiss()
                        errorDialog.show()
                        viewModel.clearOperationResult()
                    }
                    null -> {}
                }
            }

            viewModel.saveToGalleryState.observe(viewLifecycleOwner) { result: Resource<Unit>? ->
                when (result) {
                    is Resource.Loading -> busyDialog.show()
                    is Resource.Success -> {
                        busyDialog.dismiss()
                        exportSuccessDialog.show()
                        // Setting null from inside the observer calls it again at once with null,
                        // which the empty branch ignores.
                        viewModel.saveToGalleryState.value = null
                    }
                    is Resource.Error -> {
                        busyDialog.dismiss()
                        errorDialog.show()
                        viewModel.saveToGalleryState.value = null
                    }
                    null -> {}
                }
            }
        }

    }

    override fun onStart() {
        super.onStart()
        // Refreshing on every start also reloads the list when the user comes back from another
        // app, such as the share target.
        viewModel.refresh()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Executes the provided task function if writing to shared storage is allowed.
     *
     * This function handles two scenarios:
     * - For Android 10 (API 29) and above, it directly executes the task.
     * - For Android versions below 10, it checks if the WRITE_EXTERNAL_STORAGE permission is granted.
     *   If the permission is granted, the task is executed; otherwise a request for it is launched
     *   and the task is not executed.
     *
     * @param task A lambda function representing the task to execute if permissions are granted.
     */
    private fun withStoragePermission(task: () -> Unit) {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // From API 29 on, shared storage is written without this permission, so the task runs at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            task()
        } else if (ContextCompat.checkSelfPermission(viewModel.application, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(permission)
        } else {
            task()
        }
    }

    /**
     * Initiates the file share operation using the provided file path.
     * The file is scanned with the media scanner; once the scan completes, the share intent
     * handed over by [ShareScanListener] is started.
     *
     * @param shareFilePath The path of the file that is to be shared.
     */
    fun shareFile(shareFilePath: String) {
        // requireContext throws if the fragment is detached when the share is requested.
        val context = requireContext()
        // The share intent is only started after the media scanner finishes. Its callback skips
        // the share if the fragment is no longer attached at that point.
        MediaScannerConnection.scanFile(
            context,
            arrayOf(shareFilePath),
            null,
            ShareScanListener(
                { intent ->
                    activity?.startActivity(intent as Intent)
                }, context
            )
        )
    }
}
