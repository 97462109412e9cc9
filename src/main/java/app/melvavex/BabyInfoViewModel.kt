/*
 * Holds one baby's record for a detail screen. On creation it loads the baby by id on the
 * view-model scope and publishes it through a LiveData, while refresh runs a repository refresh on
 * the IO dispatcher. Extension functions in this package reuse its repositories to create, fetch
 * and delete babies.
 */
package app.melvavex

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.data.Baby
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.repository.BabyRepository
import app.repository.ParsePrimaryUserRepository
import app.util.MiscUtils

class BabyInfoViewModel(
    private val babyId: String,
    val application: LollipopApplication,
    internal val babyRepository: BabyRepository,
    internal val userRepository: ParsePrimaryUserRepository
) : ViewModel() {
    internal val babyLiveData = MutableLiveData<Baby>()

    init {
        viewModelScope.launch {
            // A null result leaves the LiveData unset, so observers receive nothing rather than a
            // null baby.
            babyRepository.getBaby(babyId)?.let {
                babyLiveData.value = it
            }
        }
    }

    suspend fun refresh() {
        withContext(Dispatchers.IO) {
            babyRepository.refresh()
        }
    }

    companion object {
        fun formatMillisAsDate(viewModel: BabyInfoViewModel, timeInMilliseconds: Long): String {
            return MiscUtils.formatDate(timeInMilliseconds, "yyyy-MM-dd", "UTC")
        }
    }
}
