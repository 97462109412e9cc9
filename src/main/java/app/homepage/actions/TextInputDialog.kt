package app.homepage.actions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.teltavio.lollipop.R
import app.media.AppUtils
import com.teltavio.lollipop.databinding.TextInputDialogBinding

internal class TextInputDialog(
    private val title: String = "",
    private val message: String = "",
    val onSubmitted: (String) -> Unit = IgnoreStringAction,
    val onClosed: () -> Unit = NoOpAction
) : DialogFragment() {
    private var binding: TextInputDialogBinding? = null

    companion object {
        /** Shows the dialog unless the activity state is already saved or one is showing. */
        fun showIfAvailable(
            fragmentManager: FragmentManager,
            title: String,
            message: String,
            onSubmitted: (String) -> Unit,
            onClosed: () -> Unit
        ) {
            if (fragmentManager.isStateSaved) return
            val tag = "TextInputDialog"
            if (fragmentManager.findFragmentByTag(tag) != null) return
            TextInputDialog(title, message, onSubmitted, onClosed).show(fragmentManager, tag)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.AppTheme_TextInputDialog)
        // The user can leave only through the close or submit buttons.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TextInputDialogBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared here so the binding does not outlive the view.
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
                // A null editable becomes an empty string.
                val emailString = inputEdit.text?.toString().orEmpty()
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closing.
                this@TextInputDialog.dismiss()
                onSubmitted(emailString)
            }
            // Sets the starting state for any prefilled text, and the watcher handles later edits.
            submitButton.isEnabled = AppUtils.isValidEmail(inputEdit.text.toString())
            inputEdit.addTextChangedListener(SubmitButtonWatcher(this))
        }
    }
}
