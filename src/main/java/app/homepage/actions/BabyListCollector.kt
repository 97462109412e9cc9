/*
 * Handles each emitted baby list by switching the home screen between its empty and filled states.
 * When babies exist, it also chooses, saves and binds the current baby.
 */
package app.homepage.actions

import android.view.View
import com.teltavio.lollipop.databinding.HomeFragmentBinding
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.ui.fragment.homepage.HomeFragment
import kotlinx.coroutines.flow.FlowCollector

class BabyListCollector(
    private val binding: HomeFragmentBinding,
    private val fragment: HomeFragment
) : FlowCollector<List<Baby>> {
    override suspend fun emit(value: List<Baby>) {
        // Copies the list so that sorting leaves the emitted one untouched; lists of one or no
        // babies skip the sort.
        val babies = ArrayList(value)
        if (babies.size > 1) {
            babies.sortWith(BabyCreatedAtComparator())
        }
        binding.tvTitle.visibility = if (babies.isEmpty()) View.INVISIBLE else View.VISIBLE
        binding.llEmptyContainer.visibility = if (babies.isEmpty()) View.VISIBLE else View.GONE
        binding.clBabyPanelContainer.visibility = if (babies.isEmpty()) View.GONE else View.VISIBLE
        if (babies.isEmpty()) {
            binding.tvTitle.text = ""
        } else {
            val baby =
                fragment.viewModel.findCurrentBaby() ?: babies[0]
            fragment.viewModel.prefs.setCurrentBabyUid(baby.objectId)
            val babyNamePopupWindow = fragment.babyNamePopupWindow
            babyNamePopupWindow.setBabies(babies)
            fragment.bindBaby(binding, baby)
        }
        for (baby in babies) {
            baby.toString();
        }
    }
}
