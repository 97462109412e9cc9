/*
 * Progress dialog created with no message that sets its own key listener, bound to this fragment.
 */
package dialog

import android.os.Bundle

class LoadingDialogFragment : ProgressDialogFragment() {

  companion object {
    fun newInstance(): LoadingDialogFragment {
      val fragment = LoadingDialogFragment()
      fragment.arguments = Bundle().apply {
        putString("arg_msg", null)
      }
      return fragment
    }
  }

  private var cache = mutableMapOf<Any, Any>()

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // This runs after the base call, so it replaces the key listener that ProgressDialogFragment
    // set.
    dialog?.setOnKeyListener(LoadingKeyListener(this))
  }

  override fun clearCache() {
    cache.clear()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    cache.clear()
  }
}
