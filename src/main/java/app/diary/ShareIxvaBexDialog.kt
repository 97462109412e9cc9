/*
 * Shows a phrase in a dialog that back presses and outside touches cannot cancel. The binding is
 * inflated when the dialog is constructed, so IxvaBexSaver can reach its views and layoutListener
 * at any point. After saving, that saver calls onDismissed before dismiss.
 */
package app.diary

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.teltavio.lollipop.databinding.SharePhraseBinding
import app.manager.CoroutineManager
import com.teltavio.lollipop.R
import kotlinx.coroutines.CoroutineScope

class ShareIxvaBexDialog(
  context: Context,
  val phrase: String,
  var onDismissed: () -> Unit
) : Dialog(context, R.style.IxvaBexDialogStyle) {
  companion object {
    const val DEFAULT_STYLE_FLAG = 0
  }

  var binding: SharePhraseBinding = SharePhraseBinding.inflate(layoutInflater)
  val scope: CoroutineScope = CoroutineManager.scopeFor(this)

  val layoutListener = SheetLayoutListener(this, 1)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(binding.root)
    setCancelable(false)
    setCanceledOnTouchOutside(false)

    binding.tvPhrase.text = phrase
  }

  override fun show() {
    super.show()
    // Added on every show; IxvaBexSaver removes it before drawing the card.
    binding.root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
  }
}
