package dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import camerasettings.DialogActionListener

class SnoozeDialogFragment : DialogFragment() {

  companion object {
    const val DEFAULT_VALUE = 0
  }

  private var cache = mutableMapOf<Any, Any>()

  var listener: SnoozeListener? = null

  /**
   * Kept on the fragment instance, so recreating the dialog preselects the last choice; it starts
   * at the first item.
   */
  var selectedIndex = 0

  override fun onAttach(context: Context) {
    super.onAttach(context)
    listener = if (parentFragment is SnoozeListener) {
      parentFragment as SnoozeListener
    } else if (context is SnoozeListener) {
      context
    } else throw RuntimeException("$context must implement SnoozeDialog.OnFragmentInteractionListener")
  }

  override fun onDetach() {
    super.onDetach()
    listener = null
  }

  override fun onDestroyView() {
    super.onDestroyView()
    cache.clear()
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val builder = AlertDialog.Builder(requireContext(), 2132082688)
    with(builder) {
      setTitle(2132018181)
      val items = resources.getStringArray(2130903097)
      setSingleChoiceItems(items, selectedIndex) { _, which ->
        selectedIndex = which
      }
      setPositiveButton(2132017772, DialogActionListener(this@SnoozeDialogFragment, 6))
      // Cancel and back both report a cancellation, so the host hears of every exit that is not a
      // confirm.
      setNegativeButton(2132017767) { _, _ ->
        listener?.onSnoozeCancelled()
      }
    }
    return builder.create()
  }

  /**
   * Back or an outside touch ends up here rather than in the negative button handler.
   */
  override fun onCancel(dialog: DialogInterface) {
    listener?.onSnoozeCancelled()
  }

  interface SnoozeListener {

    fun onSnoozeSelected(snoozeTime: Long)

    fun onSnoozeCancelled()

  }
}
