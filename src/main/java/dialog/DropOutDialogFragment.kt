/*
 * Shows a confirmation message with OK and negative buttons. On OK, it reports the fragment's tag
 * to a host context that must implement DropOutListener.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.media.AlertDialogFactory
import com.teltavio.lollipop.R

class DropOutDialogFragment : DialogFragment() {

  companion object {

    const val DEFAULT_VALUE = 0

  }

  private var cache = mutableMapOf<Any, Any>()

  var listener: DropOutListener? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Only the host context is checked here, never a parent fragment. A host that does not
    // implement the listener makes attach throw.
    listener = if (context is DropOutListener) {
      context
    } else {
      throw RuntimeException("$context must implement DropOutDialogFragment.OnFragmentInteractionListener")
    }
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
    val ctx = context
    val builder = AlertDialogFactory.messageBuilder(ctx, getString(R.string.drop_out_dialog_fragment_text))
    builder.positiveText = getString(R.string.button_ok)
    // The tag given to show() tells the host which dialog was confirmed, and a missing tag becomes
    // an empty string.
    builder.positiveListener = DialogInterface.OnClickListener { _, _ ->
      listener?.onDropOutConfirmed(tag.orEmpty())
    }
    // A null click listener gives the negative button no callback of its own.
    builder.setNegativeButton(getString(R.string.snooze_dialog_fragment_negative), null)
    return builder.create()
  }

  interface DropOutListener {

    fun onDropOutConfirmed(dialogTag: String)

  }
}
