package com.teltavio.lollipop.databinding

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView

/**
 * View binding of layout dialog_fragment_ai_album_guide, built by AiAlbumGuideDialogFragment from
 * the views it looks up.
 */
class ProductSelectionBinding(
    private val rootView: ConstraintLayout,
    @JvmField val clAiAlbum: ConstraintLayout,
    @JvmField val flProgressing: FrameLayout,
    @JvmField val ivAiAlbum: ImageView,
    @JvmField val lavAiAlbum: LottieAnimationView,
    @JvmField val llAiAlbum: LinearLayout
) {
    val root: ConstraintLayout
        get() = rootView
}
