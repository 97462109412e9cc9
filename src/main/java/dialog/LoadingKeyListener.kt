package dialog

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * Key handling of the loading dialog: releasing the back key closes the loading dialog; other keys
 * pass on.
 */
class LoadingKeyListener(private val fragment: LoadingDialogFragment) : DialogInterface.OnKeyListener {
  override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
    if (keyCode != KeyEvent.KEYCODE_BACK) return false
    if (event?.action == KeyEvent.ACTION_UP) {
      fragment.dismissAllowingStateLoss()
    }
    return true
  }
}
