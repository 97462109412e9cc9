package app.diary

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import app.databinding.HomePageBinding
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

  /**
   * Inflated at construction, so binding is usable before onCreate.
   */
  var binding: HomePageBinding = HomePageBinding.inflate(layoutInflater)
  val scope: CoroutineScope = CoroutineManager.scopeFor(this)

  val layoutListener = SheetLayoutListener(this)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(binding.root)
    // Back and outside touches are ignored; only dismiss closes it.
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
