package com.teltavio.lollipop.databinding

import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.teltavio.lollipop.ui.customview.TextCarouselView

/**
 * View binding of layout start_page, built by FirstFragment from the views it looks up.
 */
class StartPageBinding(
    private val rootView: ConstraintLayout,
    @JvmField val btnSignIn: MaterialButton,
    @JvmField val btnSignUp: MaterialButton,
    @JvmField val carousel: TextCarouselView,
    @JvmField val videoView: VideoView
) {
    val root: ConstraintLayout
        get() = rootView
}
