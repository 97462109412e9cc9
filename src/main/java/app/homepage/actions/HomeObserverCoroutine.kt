/*
 * Collects babiesState into a BabyListCollector while the view lifecycle is at least STARTED,
 * cancelling the collection below that state and restarting it on return.
 */
package app.homepage.actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.teltavio.lollipop.databinding.HomeFragmentBinding
import com.teltavio.lollipop.ui.fragment.homepage.HomeFragment
import kotlinx.coroutines.launch

suspend fun HomeFragment.homeObserverCoroutine(binding: HomeFragmentBinding) {
    viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
        launch {
            viewModel.babiesState.collect(BabyListCollector(binding, this@homeObserverCoroutine))
        }
    }
}
