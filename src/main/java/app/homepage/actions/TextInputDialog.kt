/*
 * A dialog that cannot be cancelled, shows a title and message from its arguments and collects an
 * email address. showIfAvailable builds it with callbacks and a bundle holding the title and
 * message. The bundle survives re-creation but the constructor callbacks do not, so onSubmitted
 * and onClosed fall back to the home page view model. In onViewCreated both buttons dismiss first
 * and then run their callback, and submit passes on the typed text.
 */
package app.homepage.actions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.homepage.HomePageViewModel
import app.util2.argument
import com.teltavio.lollipop.R
import app.media.AppUtils
import com.teltavio.lollipop.databinding.TextInputDialogBinding
import com.teltavio.lollipop.ui.activity.HomePageActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class TextInputDialog(
    private val onSubmit: ((String) -> Unit)? = null,
    private val onClose: (() -> Unit)? = null
) : DialogFragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; cleared there so the dialog keeps no
     * reference to a destroyed view.
     */
    private var binding: TextInputDialogBinding? = null
    /**
     * Read from the arguments under the keys showIfAvailable writes, or empty when a key is
     * absent.
     */
    private val title: String by argument("arg_title", "")
    private val message: String by argument("arg_message", "")

    /**
     * A dialog the system re-creates (rotation, process restore) has no callbacks; they then reach
     * the home page's view model, as the one caller's callbacks do.
     */
    val onSubmitted: (String) -> Unit
        get() = onSubmit ?: { email -> feedback { submitLabFeedback(email) } }
    val onClosed: () -> Unit
        get() = onClose ?: { feedback { cancelAiAlbumFeedback() } }

    /**
     * Launches the view-model call on the activity's lifecycleScope with the IO dispatcher, so it
     * outlives this dismissed dialog but is cancelled with the activity; the cast throws if the
     * host is not a HomePageActivity.
     */
    private fun feedback(call: suspend HomePageViewModel.() -> Unit) {
        val home = requireActivity() as HomePageActivity
        home.lifecycleScope.launch(Dispatchers.IO) { home.userViewModel.call() }
    }

    companion object {
        /** Shows the dialog unless the activity state is already saved or one is showing. */
        fun showIfAvailable(
            fragmentManager: FragmentManager,
            title: String,
            message: String,
            onSubmitted: (String) -> Unit,
            onClosed: () -> Unit
        ) {
            // Once state is saved, show would commit a transaction and throw
            // IllegalStateException, so the dialog is skipped instead.
            if (fragmentManager.isStateSaved) return
            val tag = "TextInputDialog"
            // A call while a dialog with this tag exists is dropped, and its callbacks never run.
            if (fragmentManager.findFragmentByTag(tag) != null) return
            TextInputDialog(onSubmitted, onClosed).apply {
                arguments = bundleOf("arg_title" to title, "arg_message" to message)
            }.show(fragmentManager, tag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_TextInputDialog)
        // Back press and outside touches do nothing, so the dialog ends only through the close or
        // submit button, each of which runs a callback.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TextInputDialogBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            titleText.text = title
            messageText.text = message
            closeButton.setOnClickListener {
                this@TextInputDialog.dismiss()
                onClosed()
            }
            submitButton.setOnClickListener {
                // Read before dismiss; orEmpty turns a null Editable into an empty string.
                val emailString = inputEdit.text?.toString().orEmpty()
                this@TextInputDialog.dismiss()
                onSubmitted(emailString)
            }
            // Sets the state before any edit, because SubmitButtonWatcher reacts only to later
            // changes.
            submitButton.isEnabled = AppUtils.isValidEmail(inputEdit.text.toString())
            inputEdit.addTextChangedListener(SubmitButtonWatcher(this))
        }
    }
}
