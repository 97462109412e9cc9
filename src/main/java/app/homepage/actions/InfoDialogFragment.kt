/*
 * Shows a full-screen information dialog about the AI album that only its own listener can
 * dismiss. onCreateView confirms that four child views exist before binding the layout.
 * onViewCreated makes a tap anywhere on the root run an ActionClickListener. The close callback
 * comes through the constructor, with onCloseButtonClicked supplying a fallback, and
 * showIfAvailable adds the dialog at most once per tag.
 */
package app.homepage.actions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.diary.ActionClickListener
import com.teltavio.lollipop.databinding.DialogFragmentNewAiAlbumInfoBinding
import com.teltavio.lollipop.R

/**
 * onClose defaults to null, so a no-arg constructor exists for re-creation, and the getter's
 * fallback then applies.
 */
class InfoDialogFragment(
    private val onClose: (() -> Unit)? = null
) : DialogFragment() {

    /**
     * A dialog the system re-creates (rotation, process restore) has no callback; its close then
     * opens the AI album guide, as the one caller's callback does.
     */
    val onCloseButtonClicked: () -> Unit
        get() = onClose ?: { AiAlbumGuideDialogFragment.show(parentFragmentManager) }

    var binding: DialogFragmentNewAiAlbumInfoBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialogFragmentTheme)
        // The back key and outside taps do not close this dialog.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val root =
            inflater.inflate(R.layout.dialog_fragment_new_ai_album_info, container, false)
        // Look up the required child views; the first missing one is reported
        var missingId = R.id.iv_center
        val firstImage = root.findViewById<ImageView>(R.id.iv_center)
        if (firstImage != null) {
            // Each ID is stored before its lookup, so the exception names the first view that is
            // absent; bind runs only after all four were found.
            missingId = R.id.iv_dialog_tail
            val secondImage = root.findViewById<ImageView>(R.id.iv_dialog_tail)
            if (secondImage != null) {
                missingId = R.id.tv_message
                val firstText = root.findViewById<TextView>(R.id.tv_message)
                if (firstText != null) {
                    missingId = R.id.tv_title
                    val secondText = root.findViewById<TextView>(R.id.tv_title)
                    if (secondText != null) {
                        binding = DialogFragmentNewAiAlbumInfoBinding.bind(root)
                        // binding was assigned on the line above, so the non-null assertion cannot
                        // fail here.
                        return binding!!.root
                    }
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
        binding?.root?.setOnClickListener(ActionClickListener(this, 5))
    }

    companion object {
        /** Shows the dialog unless the activity state is already saved or one is showing. */
        fun showIfAvailable(fragmentManager: FragmentManager, onCloseButtonClicked: () -> Unit) {
            if (fragmentManager.isStateSaved) return
            val tag = "InfoDialogFragment"
            // Unlike the other dialogs' show methods, any fragment with this tag blocks a new one,
            // whether it is visible or not.
            if (fragmentManager.findFragmentByTag(tag) != null) return
            InfoDialogFragment(onCloseButtonClicked).show(fragmentManager, tag)
        }
    }
}
