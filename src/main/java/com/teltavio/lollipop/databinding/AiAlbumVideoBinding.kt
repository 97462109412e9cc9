package com.teltavio.lollipop.databinding

import android.widget.ImageView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton

/**
 * View binding of layout dialog_fragment_new_ai_album_video, built by AiAlbumVideoDialogFragment
 * from the views it looks up.
 */
class AiAlbumVideoBinding(
    private val rootView: ConstraintLayout,
    @JvmField val closeImage: ImageView,
    @JvmField val actionButton: MaterialButton,
    @JvmField val videoView: VideoView
) {
    val root: ConstraintLayout
        get() = rootView
}
