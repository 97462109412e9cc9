/*
 * Publishes the stored babies as a StateFlow fed by the baby DAO's flow, and picks the current
 * baby by matching a UID kept in shared preferences. On construction it refreshes the babies and
 * then all cameras, in that order, inside the view-model scope.
 */
package app.homepage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.manager.ParsePrimaryUserManager
import app.repository.BabyRepository
import app.repository.CameraPreferences
import app.repository.CameraRepository

import com.teltavio.lollipop.data.Baby

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HomeViewModel(val session: ParsePrimaryUserManager,
                    val babyRepository: BabyRepository,
                    val feedRepository: CameraRepository,
                    val prefs: CameraPreferences
) : ViewModel() {

    val babiesState: StateFlow<List<Baby>>

    init {
        viewModelScope.launch {
            babyRepository.refresh()

            feedRepository.refreshAllCameras()
        }


        // WhileSubscribed collects the DAO flow only while observed, so the value stays at the
        // empty list until the first collector arrives.
        babiesState = babyRepository.babyDao.getBabiesFlow()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(), ArrayList())
    }


    fun getCurrentBabyUid(): String {
        // A missing key becomes an empty string rather than null.
        return prefs.sharedPreferences.getString("current_baby_uid", null) ?: ""
    }

    /**
     * Find out the current baby who has current baby UID from preferences.
     * Return null if cannot find it.
     */
    fun findCurrentBaby(): Baby? {
        // This reads only the cached snapshot, so the result is null until the flow has emitted.
        val babies = babiesState.value
        return babies.firstOrNull {
            // Preferences are read again for each baby compared.
            it.objectId == getCurrentBabyUid()
        }
    }

}
