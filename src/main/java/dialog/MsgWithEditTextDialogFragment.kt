/*
 * Shows an optional message above an edit field prefilled from arguments. On the positive button
 * it passes the tag and the field's current text to a listener from the parent fragment or host
 * context. The fragment itself watches the text and keeps the positive button disabled while the
 * field is empty. confirmBtn links the dialog built in onCreateDialog to those text callbacks, so
 * it has to be assigned before any text change arrives.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.ui.MessageDialog
import com.teltavio.lollipop.R

class MsgWithEditTextDialogFragment : BaseDialogFragment(),
    TextWatcher {

  companion object {
    /** Null or empty button texts are not stored, so onCreateDialog leaves that button out. */
    fun newInstance(
        tag: String, title: String?, msg: String?, text: String?,
        positiveText: String?, negativeText: String?, hint: String?
    ): MsgWithEditTextDialogFragment = MsgWithEditTextDialogFragment().apply {
      arguments = Bundle().apply {
        putString("arg_dialog_tag", tag)
        putString("arg_title", title)
        putString("arg_msg", msg)
        putString("arg_edit_text", text)
        putString("arg_edit_hint", hint)
        if (!TextUtils.isEmpty(positiveText)) putString("arg_positive_text", positiveText)
        if (!TextUtils.isEmpty(negativeText)) putString("arg_negative_text", negativeText)
      }
    }
  }

  private var cache = mutableMapOf<Any, Any>()

  var listener: MsgWithEditTextListener? = null

  /**
   * Assigned in onCreateDialog and read in afterTextChanged to enable or disable confirming.
   */
  private lateinit var confirmBtn: Button

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // The parent fragment takes priority over the host context, and attach throws if neither
    // implements the listener.
    listener = if (parentFragment is MsgWithEditTextListener) {
      parentFragment as MsgWithEditTextListener
    } else if (context is MsgWithEditTextListener) {
      context
    } else {
      throw RuntimeException("$context must implement MsgWithEditTextDialogFragment.OnFragmentInteractionListener")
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
    val msg = arguments?.getString("arg_msg", null)
    val inflater: LayoutInflater = LayoutInflater.from(requireContext())
    val contentView = inflater.inflate(R.layout.msg_with_edit_text_dialog_fragment, null, false)
    contentView.findViewById<TextView>(R.id.custom_dialog_msg_tx_vw)
        .apply {
          // Hidden when the message is null or empty, so it takes no space in the layout.
          visibility = if (TextUtils.isEmpty(msg)) View.GONE else View.VISIBLE
          text = msg
        }
    val editText = contentView.findViewById<EditText>(R.id.custom_text_edit_tx)
    editText.hint = arguments?.getString("arg_edit_hint")
    editText.setText(arguments?.getString("arg_edit_text"))
    // Puts the cursor after the prefilled text, and a missing prefill gives position 0.
    editText.setSelection(editText.text?.length ?: 0)
    // Registered after setText, so the prefill does not trigger afterTextChanged before confirmBtn
    // is assigned.
    editText.addTextChangedListener(this)
    val builder = MessageDialog.Builder(requireContext())
    builder.customView = contentView
    builder.negativeText = arguments?.getString("arg_title")
    if (arguments?.containsKey("arg_negative_text") == true) {
      builder.setNegativeButton(arguments?.getString("arg_negative_text"), null)
    }
    if (arguments?.containsKey("arg_positive_text") == true) {
      builder.positiveText = arguments?.getString("arg_positive_text")
      // Reports the tag passed to show(), not arg_dialog_tag, and a missing tag becomes empty. The
      // text is read at click time, so it includes the user's edits.
      builder.positiveListener = DialogInterface.OnClickListener { _, _ ->
        listener?.onTextConfirmed(tag.orEmpty(), editText.text.toString())
      }
    }
    val dialog = builder.create()
    // Requests that the soft keyboard be shown when the dialog window gets focus.
    dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    confirmBtn = dialog.positiveButton
    // Sets the same starting state that afterTextChanged would give. For example, a prefill of
    // "ab" enables the button and no prefill disables it.
    confirmBtn.isEnabled = editText.text.toString().isNotEmpty()
    return dialog
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

  override fun afterTextChanged(s: Editable?) {
    // TextUtils.isEmpty covers both null and zero length, so a cleared field disables the button,
    // while any other text enables it.
    if (TextUtils.isEmpty(s)) {
      confirmBtn.isEnabled = false
    } else {
      confirmBtn.isEnabled = (s.toString().isNotEmpty())
    }
  }

  override fun clearCache() {
    cache.clear()
  }

  interface MsgWithEditTextListener {

    fun onTextConfirmed(dialogTag: String, msg: String)

  }
}
