package dialog

import android.content.DialogInterface
import android.view.KeyEvent

/**
 * Key handling of the progress dialog: the back key is swallowed, so only the code that showed the
 * dialog closes it.
 */
object ProgressKeyListener : DialogInterface.OnKeyListener {
  override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean =
    keyCode == KeyEvent.KEYCODE_BACK
}
