package app.melvavex

import databinding.FragmentBabyGalleryBinding
import kotlin.jvm.internal.Lambda

class RefreshingObserver(
    val binding: FragmentBabyGalleryBinding,
) : Lambda<Unit>(1), Function1<Boolean, Unit> {

    override fun invoke(refreshing: Boolean) {
        val refreshLayout = binding.swipeRefreshLayout
        refreshLayout.isRefreshing = refreshing
    }
}
