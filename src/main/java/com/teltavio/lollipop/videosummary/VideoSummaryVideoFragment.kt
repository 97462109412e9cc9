/*
 * Plays one video summary through a single ExoPlayer that draws into the layout's TextureView, and
 * reloads the player each time the view model's videoSummary LiveData delivers a value. The player
 * is created on first use in onViewCreated and lives as long as the fragment, not its view: a
 * recreated view gets the same player, with a new texture and a new listener registration.
 * Playback runs only between onStart and onStop, and the player is released in onDestroy. The
 * public actions read the current summary from the view model and do nothing while it is still
 * null; button clicks go to listener objects that are given this fragment.
 */
package com.teltavio.lollipop.videosummary

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.media.ShareScanListener
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.material.slider.Slider
import com.teltavio.lollipop.R
import com.teltavio.lollipop.cameraview.CameraActivity
import com.teltavio.lollipop.data.Resource
import kotlinx.coroutines.launch
import videosummary.DownloadAction
import videosummary.VideoActionClickListener
import videosummary.VideoControlClickListener
import videosummary.VideoNavClickListener
import videosummary.VideoPermissionResultListener
import videosummary.VideoPlayPauseClickListener
import videosummary.VideoSeekBarChangeListener
import videosummary.VideoSummaryVideoViewModel
import videosummary.shareVideoAfterDownloaded

/**
 * Plays one video summary (argument video_summary_id) and offers download, share, the camera's
 * recordings at the playing moment, and the way back to the camera.
 */
class VideoSummaryVideoFragment : Fragment(R.layout.fragment_video_summary_video), Player.Listener {

    companion object

    val viewModel: VideoSummaryVideoViewModel by viewModels()

    /**
     * Lazy because requireContext throws until the fragment is attached; after onDestroy releases
     * it, this same released instance is still returned.
     */
    val player: ExoPlayer by lazy { ExoPlayer.Builder(requireContext()).build() }

    /**
     * Registered while the fragment is being constructed, as registerForActivityResult requires;
     * the grant or denial goes to VideoPermissionResultListener, not back to
     * requireStoragePermission.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission(), VideoPermissionResultListener(this))

    /**
     * Built on first use, so the first read must come while the fragment is attached; its OK
     * button has no listener and only closes the dialog.
     */
    val confirmDialog by lazy {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.downloaded)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Done for every new view, so after a view is recreated the existing player renders into
        // the new texture.
        player.setVideoTextureView(view.findViewById<TextureView>(R.id.video_texture_view))
        // Paired with the removal in onDestroyView, which keeps the player at one registration of
        // this fragment across view recreations.
        player.addListener(this)

        // Each handler gets this fragment and an integer; one listener class serves two buttons,
        // told apart by that integer.
        view.findViewById<ImageView>(R.id.back_button).setOnClickListener(VideoNavClickListener(this, 0))
        view.findViewById<View>(R.id.camera_button).setOnClickListener(VideoNavClickListener(this, 1))
        view.findViewById<ImageView>(R.id.play_pause_button).setOnClickListener(VideoPlayPauseClickListener(this, 0))
        view.findViewById<View>(R.id.share_button).setOnClickListener(VideoPlayPauseClickListener(this, 1))
        view.findViewById<View>(R.id.download_button).setOnClickListener(VideoActionClickListener(this, 0))
        view.findViewById<View>(R.id.record_button).setOnClickListener(VideoControlClickListener(this, 0))
        view.findViewById<View>(R.id.reload_button).setOnClickListener(VideoControlClickListener(this, 1))
        view.findViewById<Slider>(R.id.seek_slider).addOnChangeListener(VideoSeekBarChangeListener(this))

        // LiveData redelivers its latest value to a new observer, so a recreated view also reloads
        // the video, and setMediaItem starts it again from its default position.
        viewModel.videoSummary.observe(viewLifecycleOwner) { refreshSummary() }

        // Only success and error show a toast; loading and any other state show nothing.
        viewModel.downloadResult.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Resource.Success -> Toast.makeText(requireContext(), R.string.downloaded, Toast.LENGTH_SHORT).show()
                is Resource.Error -> Toast.makeText(requireContext(), R.string.dialog_error_msg, Toast.LENGTH_SHORT).show()
                else -> {}
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // With playWhenReady set, playback starts as soon as the prepared media is ready; clearing
        // it in onStop pauses without losing the position.
        player.playWhenReady = true
    }

    override fun onStop() {
        super.onStop()
        player.playWhenReady = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        player.removeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Released here rather than in onDestroyView because the player outlives the view.
        player.release()
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // view is null once the view is gone; the button shows the pause icon while playing and
        // the play icon otherwise.
        view?.findViewById<ImageView>(R.id.play_pause_button)
            ?.setImageResource(if (isPlaying) R.drawable.icon_video_summary_pause_24dp else R.drawable.icon_video_summary_play_24dp)
    }

    /** Loads the summary's video into the player again. */
    fun refreshSummary() {
        // A summary without a video file or url leaves the player as it is; prepare is needed
        // after setMediaItem or nothing loads.
        viewModel.videoSummary.value?.videoFile?.url?.let { url ->
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
        }
    }

    /** Opens the camera's recordings at the moment being played. */
    fun navigateWithState() {
        val summary = viewModel.videoSummary.value ?: return
        val args = Bundle().apply {
            putString("video_summary_id", summary.objectId)
            // currentPosition is in milliseconds, so stopping 12.5 seconds in passes 12500.
            putLong("position", player.currentPosition)
        }
        findNavController().navigate(R.id.action_videoSummaryVideoFragment_to_videoSummaryRecordFragment, args)
    }

    /** Goes to the live view of the summary's camera. */
    fun returnToCamera() {
        val summary = viewModel.videoSummary.value ?: return
        startActivity(CameraActivity.createIntent(requireContext(), summary.cameraId, null, null))
        // Finishing the activity means Back from the camera does not return to this player.
        activity?.finish()
    }

    /** Downloads the video if needed, then shares the local file. */
    fun shareVideo() {
        val summary = viewModel.videoSummary.value ?: return
        // The coroutine is cancelled when the view is destroyed, so a download still running then
        // will not lead to a share.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.shareVideoAfterDownloaded(summary) { path ->
                val context = requireContext()
                // The downloaded file is scanned before sharing; the lambda given to
                // ShareScanListener starts the intent it receives and calls requireContext again,
                // which throws if the fragment has been detached by then.
                MediaScannerConnection.scanFile(context, arrayOf(path), null,
                    ShareScanListener({ intent -> requireContext().startActivity(intent as android.content.Intent) }, context))
            }
        }
    }

    /** Runs task when writing to shared storage is allowed; below Android 10 asks for it first. */
    fun requireStoragePermission(task: DownloadAction) {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        // From Android 10 on, writing to shared storage needs no such permission, so the task runs
        // at once; below that it runs only if the permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED
        ) {
            task()
        } else {
            // The task itself is not handed to the launcher, so after a grant nothing here runs
            // it.
            permissionLauncher.launch(permission)
        }
    }
}
