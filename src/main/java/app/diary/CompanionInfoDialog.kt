/*
 * Shows a dialog with three caller-supplied texts. The layout is inflated and bound in init, so
 * the binding exists before onCreate sets it as content and fills the three text views. show()
 * then registers a global layout listener on the root view.
 */
package app.diary

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.CompanionInfoBinding
import app.manager.CoroutineManager
import kotlinx.coroutines.CoroutineScope

class CompanionInfoDialog(
    context: Context?,
    private val days: String,
    private val phrase: String,
    private val savedRole: String,
    var onConfirm: (() -> Unit)?
) : Dialog(context, R.style.TransparentEarnPointDialog) {

    lateinit var binding: CompanionInfoBinding

    init {
        val view = layoutInflater.inflate(R.layout.companion_info, null, false)
        binding = CompanionInfoBinding.bind(view)
    }

    val scope: CoroutineScope = CoroutineManager.scopeFor(this)
    val layoutListener = LayoutListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        // The dialog cannot be cancelled, so back presses and taps outside it do not dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val b = binding
        b.days.text = days
        b.phrase.text = phrase
        b.savedRole.text = savedRole
    }

    override fun show() {
        super.show()
        binding.root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }
}
