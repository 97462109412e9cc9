/*
 * Plays a guide video for the AI album in a full-screen dialog that the back key and outside taps
 * cannot dismiss. onCreateView checks that the close image, action button and video view exist and
 * binds them. onViewCreated points the video at a raw resource, sets its listeners, starts
 * playback and wires the close and action listeners. Both callbacks arrive through the
 * constructor, and onActionClicked falls back to opening the album selection when none was passed.
 */
package app.homepage.actions

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.diary.CloseClickListener
import app.veltenia.ButtonClickListener
import com.teltavio.lollipop.databinding.AiAlbumVideoBinding
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.activity.AlbumSelectionActivity
import com.google.android.material.button.MaterialButton

/**
 * Every parameter has a default, so the class has a no-arg constructor for re-creation; such an
 * instance gets a no-op onCloseButtonClicked and a null onAction.
 */
class AiAlbumVideoDialogFragment(
    val onCloseButtonClicked: () -> Unit = {},
    private val onAction: (() -> Unit)? = null
) : DialogFragment() {

    /**
     * A dialog the system re-creates (rotation, process restore) has no callback; its action then
     * opens the album selection, as the one caller's callback does.
     */
    val onActionClicked: (() -> Unit)?
        get() = onAction ?: { startActivity(AlbumSelectionActivity.launcher.createIntent(requireActivity())) }

    var binding: AiAlbumVideoBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragmentTitleColorTheme)
        // With cancelable turned off, the dialog closes only through its own listeners.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root =
            inflater.inflate(R.layout.dialog_fragment_new_ai_album_video, container, false)
        // Look up the required child views; the first missing one is reported
        var missingId = R.id.iv_close
        val closeImage = root.findViewById<ImageView>(R.id.iv_close)
        if (closeImage != null) {
            // missingId is updated before each lookup, so the exception names the first absent
            // view; for example, a missing video_view reports video_view.
            missingId = R.id.mb_try_ai_album
            val actionButton = root.findViewById<MaterialButton>(R.id.mb_try_ai_album)
            if (actionButton != null) {
                missingId = R.id.video_view
                val videoView = root.findViewById<VideoView>(R.id.video_view)
                if (videoView != null) {
                    val layout = root as ConstraintLayout
                    binding = AiAlbumVideoBinding(layout, closeImage, actionButton, videoView)
                    return layout
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let {
            val uri =
                Uri.parse("android.resource://" + requireActivity().packageName + "/" + R.raw.ai_guide)
            val videoView = it.videoView as VideoView
            videoView.setVideoURI(uri)
            // Both listeners are set before start(), so they are in place for any error or the end
            // of playback.
            videoView.setOnErrorListener(SilentErrorListener.INSTANCE)
            videoView.setOnCompletionListener(RestartOnCompletionListener.restartInstance)
            videoView.start()

            it.closeImage.setOnClickListener(CloseClickListener(this, 8))
            it.actionButton.setOnClickListener(ButtonClickListener(this, 12))
        }
    }

    companion object {
        fun show(
            fragmentManager: FragmentManager,
            onCloseButtonClicked: () -> Unit,
            onActionClicked: (() -> Unit)?
        ) {
            if (fragmentManager.isStateSaved) {
                return
            }
            // The duplicate check below finds only dialogs that were added with this same fixed
            // tag.
            val tag = "NewAIAlbumVideoDialogFragment"
            val fragment = fragmentManager.findFragmentByTag(tag)
            // An existing but hidden fragment with this tag does not stop a new dialog from being
            // added.
            if (fragment == null || !fragment.isVisible) {
                AiAlbumVideoDialogFragment(onCloseButtonClicked, onActionClicked).show(
                    fragmentManager,
                    tag
                )
            }
        }
    }
}
