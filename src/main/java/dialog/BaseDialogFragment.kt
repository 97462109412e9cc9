/*
 * Dialog base class whose show() adds the fragment with commitNow, so it is attached when show
 * returns, and whose cache empties when the view is destroyed.
 */
package dialog

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commitNow

open class BaseDialogFragment : DialogFragment() {
  private var cache = mutableMapOf<Any, Any>()

  override fun onDestroyView() {
    super.onDestroyView()
    clearCache()
  }

  final override fun show(manager: FragmentManager, tag: String?) {
    manager.commitNow { add(this@BaseDialogFragment, tag) }
  }

  open fun clearCache() = cache.clear()
}
