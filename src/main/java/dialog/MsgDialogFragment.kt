/*
 * Builds a message dialog from the arguments stored by newInstance. The message goes into an
 * inflated layout, and each button is added only when its text was stored. The positive button
 * reports the stored tag to a listener taken from the parent fragment or host context at attach
 * time.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ui.MessageDialog
import com.teltavio.lollipop.R

class MsgDialogFragment : DialogFragment() {

  companion object {
    /**
     * The tag defaults to the class's simple name. Null or empty button and title texts are not
     * written, so their keys are absent later.
     */
    fun newInstance(
        tag: String = MsgDialogFragment::class.java.simpleName,
        msg: String?,
        negativeText: String? = null,
        positiveText: String? = null,
        titleText: String? = null
    ): MsgDialogFragment {
      val fragment = MsgDialogFragment()
      fragment.arguments = Bundle().apply {
        putString("arg_dialog_tag", tag)
        putString("arg_msg", msg)
        if (!TextUtils.isEmpty(negativeText)) {
          putString("arg_negative_text", negativeText)
        }
        if (!TextUtils.isEmpty(positiveText)) {
          putString("arg_positive_text", positiveText)
        }
        if (!TextUtils.isEmpty(titleText)) {
          putString("arg_title_text", titleText)
        }
      }
      return fragment
    }
  }

  private var cache = mutableMapOf<Any, Any>()

  var listener: MsgListener? = null

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The parent fragment takes priority over the host context, and attach throws if neither
    // implements MsgListener.
    listener = if (parentFragment is MsgListener) {
      parentFragment as MsgListener
    } else if (context is MsgListener) {
      context
    } else {
      throw RuntimeException("$context must implement MsgDialogFragment.OnFragmentInteractionListener")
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
    val inflater: LayoutInflater = LayoutInflater.from(requireContext())
    val contentView = inflater.inflate(R.layout.msg_dialog_fragment, null, false)
    val msgTxVw = contentView.findViewById<TextView>(R.id.custom_dialog_msg_tx_vw)
    // A missing message key leaves the text null.
    msgTxVw.text = arguments?.getString("arg_msg")
    val builder = MessageDialog.Builder(context)
    builder.customView = contentView
    // containsKey matches newInstance, which writes these keys only for non-empty texts, so a key
    // that is present always holds text.
    if (arguments?.containsKey("arg_negative_text") == true) {
      builder.setNegativeButton(arguments?.getString("arg_negative_text"), null)
    }
    if (arguments?.containsKey("arg_positive_text") == true) {
      builder.positiveText = arguments?.getString("arg_positive_text")
      // The reported tag comes from the stored argument, not from the fragment's own tag, so it is
      // whatever newInstance received.
      builder.positiveListener = DialogInterface.OnClickListener { _, _ ->
        listener?.onMsgConfirmed(arguments?.getString("arg_dialog_tag").orEmpty())
      }
    }
    if (arguments?.containsKey("arg_title_text") == true) {
      builder.negativeText = arguments?.getString("arg_title_text")!!
    }
    return builder.create()
  }

  interface MsgListener {

    fun onMsgConfirmed(dialogTag: String)

  }
}
