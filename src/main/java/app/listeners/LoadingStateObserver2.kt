/*
 * Shows the loading overlay while the observed flag is true, and sets it to GONE, which also frees
 * its layout space, when false.
 */
package app.listeners

import android.view.View
import com.teltavio.lollipop.databinding.LoadingBinding
import kotlin.jvm.internal.Lambda

internal class LoadingStateObserver2(private val loadingBinding: LoadingBinding) : Lambda<Unit>(1),
    Function1<Boolean, Unit> {
    override fun invoke(it: Boolean) {
        val progressView = loadingBinding.flProgressing
        val visibility = if (it) View.VISIBLE else View.GONE
        progressView.setVisibility(visibility)
    }
}
