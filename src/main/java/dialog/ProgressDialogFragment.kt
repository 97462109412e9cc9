/*
 * Shows a title-less dialog that cannot be cancelled, with a refresh view and an optional message
 * taken from arguments. The refresh view is handed to the show and dismiss listeners.
 * onActivityCreated attaches a key listener to the created dialog, and subclasses may replace that
 * listener but not onCreateDialog, which is final.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.teltavio.lollipop.R
import com.teltavio.lollipop.widget.LollipopRefreshView

open class ProgressDialogFragment : DialogFragment() {

  companion object {
    fun newInstance(): ProgressDialogFragment {
      val fragment = ProgressDialogFragment()
      fragment.arguments = Bundle().apply {
        putString("arg_msg", null)
      }
      return fragment
    }
  }

  private var cache = mutableMapOf<Any, Any>()

  override fun onDestroyView() {
    super.onDestroyView()
    clearCache()
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    dialog?.setOnKeyListener(ProgressKeyListener)
  }

  final override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val msg = arguments?.getString("arg_msg")
    return Dialog(requireContext()).apply {
      // This has to run before setContentView, because window features cannot be requested after
      // content is set.
      requestWindowFeature(Window.FEATURE_NO_TITLE)
      setContentView(R.layout.progress_dialog_fragment)
      window!!.setBackgroundDrawableResource(android.R.color.transparent)
      val rfsVw = findViewById<LollipopRefreshView>(R.id.spinner_rfs_vw)
      findViewById<TextView>(R.id.custom_dialog_msg_tx_vw).apply {
        // The message view is hidden when no message was stored, as with newInstance, which stores
        // null.
        visibility = if (TextUtils.isEmpty(msg)) View.GONE else View.VISIBLE
        text = msg
      }
      setOnShowListener(RefreshViewShowListener(rfsVw))
      setOnDismissListener(RefreshViewDismissListener(rfsVw))
      // Touches outside the dialog and the back key do not cancel it, so it stays until dismissed
      // in code.
      setCanceledOnTouchOutside(false)
      setCancelable(false)
    }
  }

  open fun clearCache() = cache.clear()
}
