package login

import android.graphics.Rect
import android.view.ViewTreeObserver
import com.teltavio.lollipop.databinding.TwoFactorAccountBinding
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorAccountVerificationFragment

/**
 * Layout changes of the two-factor password page: when the soft keyboard comes up, the page
 * scrolls so the password field stays above it.
 */
class GlobalLayoutListener(
    private val binding: TwoFactorAccountBinding,
    private val fragment: TwoFactorAccountVerificationFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    private var keyboardShown = false

    override fun onGlobalLayout() {
        val root = binding.root
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        val height = root.rootView.height
        val shown = height - visible.bottom > height * 0.15
        if (shown && !keyboardShown && fragment.isAdded) {
            binding.scrollView.smoothScrollTo(0, binding.tietPassword.bottom)
        }
        keyboardShown = shown
    }
}
