/*
 * Shows a full-screen, untitled dialog that guides the user to the AI album. onCreateView checks
 * that six child views exist and wraps five of them, plus the root, in a ProductSelectionBinding.
 * onViewCreated then attaches click listeners to three of those views. It starts the Lottie
 * animation only while the stored flag has_clicked_ai_album_button is false. The binding lives
 * from onCreateView until onDestroyView, so hideProgress and the listeners must use it within that
 * span.
 */
package app.homepage.actions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.homepage.BabyStatsViewModel
import app.melvavex.ClickDispatcher
import app.diary.ActionClickListener
import app.veltenia.MultiClickListener
import com.teltavio.lollipop.databinding.ProductSelectionBinding
import com.airbnb.lottie.LottieAnimationView
import com.teltavio.lollipop.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class AiAlbumGuideDialogFragment : DialogFragment() {

    var binding: ProductSelectionBinding? = null
    val viewModel: BabyStatsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be fixed before the dialog itself is created.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragmentTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root =
            inflater.inflate(R.layout.dialog_fragment_ai_album_guide, container, false)
        // Look up the required child views; the first missing one is reported
        var missingId = R.id.cl_ai_album
        val clAiAlbum = root.findViewById<ConstraintLayout>(R.id.cl_ai_album)
        if (clAiAlbum != null) {
            // missingId is updated before each lookup, so the exception names the first view that
            // is absent; for example, a layout without fl_progressing reports fl_progressing.
            missingId = R.id.fl_progressing
            val flProgressing = root.findViewById<FrameLayout>(R.id.fl_progressing)
            if (flProgressing != null) {
                missingId = R.id.iv_ai_album
                // Required by the layout, but not kept in the binding
                if ((root.findViewById<ImageView>(R.id.iv_ai_album)) != null) {
                    missingId = R.id.iv_cancel
                    // The iv_cancel view, not iv_ai_album, fills the binding's ivAiAlbum slot and
                    // later receives the ActionClickListener.
                    val ivAiAlbum = root.findViewById<ImageView>(R.id.iv_cancel)
                    if (ivAiAlbum != null) {
                        missingId = R.id.lav_ai_album
                        val lavAiAlbum = root.findViewById<LottieAnimationView>(R.id.lav_ai_album)
                        if (lavAiAlbum != null) {
                            missingId = R.id.ll_camera
                            val llAiAlbum = root.findViewById<LinearLayout>(R.id.ll_camera)
                            if (llAiAlbum != null) {
                                val layout = root as ConstraintLayout
                                binding = ProductSelectionBinding(
                                    layout,
                                    clAiAlbum,
                                    flProgressing,
                                    ivAiAlbum,
                                    lavAiAlbum,
                                    llAiAlbum
                                )
                                return layout
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns the ID into its
        // package:type/name form for the message.
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // onCreateView either sets the binding or throws, so the binding is present here.
        binding?.also { binding ->
            binding.ivAiAlbum.setOnClickListener(ActionClickListener(this, 6))
            binding.llAiAlbum.setOnClickListener(MultiClickListener(this, 18))

            // The flag reads false when never stored, so the animation is started and shown; once
            // it is true, the view keeps the visibility from the layout.
            if (!viewModel.prefs.sharedPreferences.getBoolean("has_clicked_ai_album_button", false)) {
                // 首次播放动画
                binding.lavAiAlbum.playAnimation()
                binding.lavAiAlbum.visibility = View.VISIBLE

            }

            binding.clAiAlbum.setOnClickListener(
                ClickDispatcher(
                    this,
                    binding,
                    15
                )
            )
        }
    }

    fun hideProgress(binding: ProductSelectionBinding) {
        // Setting isVisible to false sets the frame to GONE, so it no longer takes up layout
        // space.
        binding.flProgressing.isVisible = false
    }

    companion object {
        fun show(fragmentManager: FragmentManager) {
            // Showing a dialog after the state is saved throws IllegalStateException, so the
            // request is dropped instead.
            if (fragmentManager.isStateSaved) {
                return
            }
            val tag = AiAlbumGuideDialogFragment::class.java.simpleName
            val fragment = fragmentManager.findFragmentByTag(tag)
            // A tagged fragment that exists but is not visible does not block a new one, so two
            // instances can share this tag.
            if (fragment == null || !fragment.isVisible) {
                AiAlbumGuideDialogFragment().show(fragmentManager, tag)
            }
        }
    }

}
