/*
 * Mirrors a Boolean refreshing state onto the swipe-refresh spinner, showing it while true and
 * hiding it when false.
 */
package app.melvavex

import com.teltavio.lollipop.databinding.FragmentMelvaVexBinding
import kotlin.jvm.internal.Lambda

class RefreshingObserver(
    val binding: FragmentMelvaVexBinding,
) : Lambda<Unit>(1), Function1<Boolean, Unit> {

    override fun invoke(refreshing: Boolean) {
        val refreshLayout = binding.swipeRefresh
        refreshLayout.isRefreshing = refreshing
    }
}
