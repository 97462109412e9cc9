/*
 * Loads the album milestone tag list into the fragment's adapter and shows the progress overlay
 * while the repository call runs on the IO dispatcher.
 */
package app.selvovia

import android.view.View
import app.repository.fetchWellKnownTagDataList
import com.teltavio.lollipop.ui.fragment.albumpage.milestone.AlbumMilestonesFragment
import com.teltavio.lollipop.databinding.FragmentAlbumMilestonesBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AlbumMilestonesFragment.initDataCoroutine(binding: FragmentAlbumMilestonesBinding) {
    binding.flProgressing.visibility = View.VISIBLE
    // withContext resumes on the caller's dispatcher, so the view updates after it run where the
    // call started.
    val data = withContext(Dispatchers.IO) { viewModel.repo.fetchWellKnownTagDataList() }
    adapter.submitList(data)
    binding.flProgressing.visibility = View.GONE
}
