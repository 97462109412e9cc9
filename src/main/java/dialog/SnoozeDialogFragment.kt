/*
 * Lets the user pick one entry from a single-choice list and confirm or cancel, reporting to a
 * listener from the parent fragment or host context. selectedIndex is updated on each click and
 * sets the checked item when the dialog is built. The positive button's handler receives this
 * fragment. A tap on the negative button and a cancellation of the dialog both call
 * onSnoozeCancelled.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import camerasettings.DialogActionListener
import com.teltavio.lollipop.R

class SnoozeDialogFragment : DialogFragment() {

  companion object {
    const val DEFAULT_VALUE = 0
  }

  private var cache = mutableMapOf<Any, Any>()

  var listener: SnoozeListener? = null

  /**
   * Position in the snooze array, where 0 checks the first entry by default.
   */
  var selectedIndex = 0

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The parent fragment takes priority over the host context, and attach throws if neither
    // implements SnoozeListener.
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
    val builder = AlertDialog.Builder(requireContext(), R.style.DialogTheme_Alert_SnoozeDialogFragment)
    with(builder) {
      setTitle(R.string.snooze_dialog_fragment_title)
      val items = resources.getStringArray(R.array.snooze_dialog_fragment)
      // Clicking only records the position; nothing is reported until a button is pressed.
      setSingleChoiceItems(items, selectedIndex) { _, which ->
        selectedIndex = which
      }
      setPositiveButton(R.string.button_ok, DialogActionListener(this@SnoozeDialogFragment, 6))
      setNegativeButton(R.string.snooze_dialog_fragment_negative) { _, _ ->
        listener?.onSnoozeCancelled()
      }
    }
    return builder.create()
  }

  /**
   * Runs when the dialog is cancelled by the back key or an outside touch. The negative button has
   * its own callback instead.
   */
  override fun onCancel(dialog: DialogInterface) {
    listener?.onSnoozeCancelled()
  }

  interface SnoozeListener {

    fun onSnoozeSelected(snoozeTime: Long)

    fun onSnoozeCancelled()

  }
}
