package app.cyronix.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.manager.ParsePrimaryUserManager
import app.repository.AlbumRepository
import app.repository.BabyRepository
import app.repository.CameraPreferences
import com.teltavio.lollipop.data.Baby
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class CyroNixViewModel(
        val babyRepository: BabyRepository,
        val userSession: ParsePrimaryUserManager,
        val albumRepository: AlbumRepository,
        val settingsRepository: CameraPreferences) : ViewModel() {

    val babyList = ArrayList<Baby>()
    var selectedBaby: Baby? = null

    /** The first load of the owned babies, started with the view model. */
    val initJob: Job = viewModelScope.launch { loadOwnedBabyList() }

    /** Reloads the owned babies, e.g. after a profile was added. */
    suspend fun getBabyList(): List<Baby> = loadOwnedBabyList()

    /** The checked row of the selection list becomes the selected baby. */
    fun updateCyroNix(babyId: String, position: Int) {
        babyList.firstOrNull { it.objectId == babyId }?.let { selectedBaby = it }
    }

    /** The selected baby's id, or "" when none is selected. */
    fun getSelectedMideNix(): String = selectedBaby?.objectId ?: ""

    suspend fun loadOwnedBabyList(): List<Baby> = coroutineScope {
        // The refresh runs before the user check, so it still happens when no user is signed in.
        babyRepository.refresh()

        // With no current user, an empty list is returned and babyList and selectedBaby keep their
        // old values.
        val user = userSession.currentUser ?: return@coroutineScope emptyList()

        val allBabies = babyRepository.getBabies()
        val ownedBabies = allBabies.filter { baby ->
            baby.ownerObjectIdList.contains(user.objectId)
        }
        babyList.clear()
        babyList.addAll(ownedBabies)
        // An empty result clears babyList but keeps the previous selectedBaby.
        if (ownedBabies.isNotEmpty()) {
            selectedBaby = ownedBabies.first()
        }

        ownedBabies
    }
}
