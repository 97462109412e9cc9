package listeners

import android.graphics.Rect
import android.view.ViewTreeObserver
import com.teltavio.lollipop.databinding.TwoFactorButtonBinding
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorOtpVerificationFragment

/**
 * Layout changes of the two-factor code page: when the soft keyboard comes up, the page scrolls so
 * the code boxes stay above it.
 */
class GlobalLayoutListener(
    private val binding: TwoFactorButtonBinding,
    private val fragment: TwoFactorOtpVerificationFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    private var keyboardShown = false

    override fun onGlobalLayout() {
        val root = binding.root
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val height = root.rootView.height
        val shown = height - visible.bottom > height * 0.15
        if (shown && !keyboardShown && fragment.isAdded) {
            binding.scrollView.smoothScrollTo(0, binding.otpInput.bottom)
        }
        keyboardShown = shown
    }
}
