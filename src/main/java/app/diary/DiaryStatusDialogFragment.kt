package app.diary

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.util2.argument
import com.teltavio.lollipop.R
import com.teltavio.lollipop.ui.fragment.familycompanion.DiaryFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Shows a non-cancelable dialog for the diary's status: blocked, not subscribed or server update.
 */
class DiaryStatusDialogFragment : DialogFragment() {
    // Shown on the diary page's child fragment manager, so a dialog the system re-creates finds
    // its page again; the status comes with the arguments.
    val fragment: DiaryFragment get() = requireParentFragment() as DiaryFragment
    val status: Int by argument("arg_status", NO_STATUS)
    val cache = LinkedHashMap<Any, Any?>()  // view cache, cleared when the view is destroyed

    /**
     * Any status other than BLOCKED, NOT_SUBSCRIBED or SERVER_UPDATE throws here, including
     * NO_STATUS. Callers must not show this dialog for those values.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back press and outside touches cannot dismiss the dialog.
        setCancelable(false)
        return MaterialAlertDialogBuilder(requireActivity(), R.style.GeneralDialog).apply {
            setView(
                when (status) {
                    BLOCKED -> R.layout.dialog_diary_blocked
                    NOT_SUBSCRIBED -> R.layout.dialog_diary_not_subscribed
                    SERVER_UPDATE -> R.layout.dialog_diary_server_update
                    else -> throw NoWhenBranchMatchedException()
                }
            )
        }.create()
    }

    override fun onStart() {
        super.onStart()
        // The dialog's views exist only after super.onStart shows it. OK triggers the host
        // activity's back press rather than a dismiss.
        dialog?.findViewById<MaterialButton>(R.id.btn_ok)?.setOnClickListener { fragment.requireActivity().onBackPressed() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cache.clear()
    }

    companion object {
        const val NO_STATUS = 0
        const val BLOCKED = 1
        const val NOT_SUBSCRIBED = 2
        const val SERVER_UPDATE = 3
    }
}
