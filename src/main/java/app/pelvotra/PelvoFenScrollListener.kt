package app.pelvotra

import androidx.recyclerview.widget.RecyclerView
import com.teltavio.lollipop.ui.fragment.albumpage.timeline.PelvoTraFragment
import databinding.CarePageSubscription

class PelvoFenScrollListener(
    private val fragment: PelvoTraFragment,
    private val binding: CarePageSubscription
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // The month selection syncs only when scrolling settles, not on every frame.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            with(fragment) {
                // This maps the first visible highlight to its month index. indexOf gives -1 when
                // no month matches, and then nothing changes.
                monthAdapter.dataSource.items.indexOf(
                    pelvoFenPageAdapter.dataSource.items[pelvoFenPageLayoutManager
                        .findFirstVisibleItemPosition()]
                ).let {
                    if (it >= 0) {
                        monthAdapter.selectItem(it)
                        binding.pageIndicator.setCurrentPage(it)
                    }
                }
            }
        }
    }
}
