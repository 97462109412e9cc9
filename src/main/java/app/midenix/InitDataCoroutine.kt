/*
 * Loads the baby list off the main thread and shows it in the fragment's adapter, switching a
 * progress overlay and an empty-state view around the load.
 */
package app.midenix

import android.view.View
import com.teltavio.lollipop.databinding.MideNixListBinding
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.ui.fragment.albumpage.settings.MideNixListFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class InitDataCoroutine(
    private val fragment: MideNixListFragment,
    private val binding: MideNixListBinding
) {
    
    suspend fun run() {

        // 顯示進度條
        binding.flProgressing.visibility = View.VISIBLE

        // 載入baby list
        val viewModel = fragment.viewModel
        // Only the repository query runs on IO. The adapter and view updates after it resume on
        // the caller's dispatcher, so run must be called from a main-thread coroutine.
        val babyList: List<Baby> = withContext(Dispatchers.IO) {
            viewModel.repository.getBabies()
        }

        fragment.adapter.babyList.clear()
        fragment.adapter.babyList.addAll(babyList)
        fragment.adapter.notifyDataSetChanged()

        // 如果有資料隱藏空白畫面
        if (babyList.isNotEmpty()) {
            binding.clEmpty.visibility = View.GONE
        } else {
            binding.clEmpty.visibility = View.VISIBLE
        }

        // 取消進度條
        binding.flProgressing.visibility = View.GONE
    }
}
