package actions

import android.view.View
import com.teltavio.lollipop.databinding.TwoFactorAccountBinding
import com.teltavio.lollipop.ui.fragment.twofactorauthentication.TwoFactorAccountVerificationFragment

/**
 * Scrolling of the two-factor password page: once the page title has scrolled under the tool bar,
 * the tool bar shows it instead.
 */
class ScrollChangeListener(
    private val binding: TwoFactorAccountBinding,
    private val fragment: TwoFactorAccountVerificationFragment
) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        val titleHidden = scrollY > binding.twoFacPasswordTitleTv.bottom
        fragment.actionBarController?.setTitle(if (titleHidden) binding.twoFacPasswordTitleTv.text.toString() else null)
    }
}
