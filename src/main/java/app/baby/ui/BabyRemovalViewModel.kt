package app.baby.ui

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.BabyRepository
import apiresult.ApiResult
import com.teltavio.lollipop.R
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.ui.fragment.common.BabyRemovalFragment
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Removing a baby: the user types the baby's name, confirms, and the baby is deleted on the server.
 * The baby id is the screen's "arg_baby_id" argument.
 */
class BabyRemovalViewModel(
    private val savedStateHandle: SavedStateHandle,
    val babyRepository: BabyRepository
) : ViewModel() {
    private var pendingBaby: Baby? = null
    private var screen: WeakReference<BabyRemovalFragment>? = null

    suspend fun getBabyNullable(): Baby? =
        babyRepository.getBaby(savedStateHandle.get<String>(BabyRemovalFragment.KEY_BABY_ID).orEmpty())

    /**
     * The typed [name] must be the baby's name; then the screen asks for confirmation.
     */
    fun removeBaby(name: String, baby: Baby?, fragment: BabyRemovalFragment, context: Context) {
        if (baby == null) {
            fragment.errorAlertDialog.show()
            return
        }
        if (name != baby.babyName) {
            Toast.makeText(context, R.string.settings_baby_remove_baby_confirm, Toast.LENGTH_SHORT).show()
            return
        }
        pendingBaby = baby
        screen = WeakReference(fragment)
        fragment.confirmDialog.show()
    }

    /** Deletes the confirmed baby; on success the local babies are refreshed and the screen says so. */
    fun confirm() {
        val baby = pendingBaby ?: return
        viewModelScope.launch {
            val result = babyRepository.deleteBaby(baby.objectId)
            val fragment = screen?.get()
            if (result is ApiResult.Success) {
                babyRepository.refresh()
                fragment?.deleteDialog?.show()
            } else if (fragment?.context != null) {
                Toast.makeText(fragment.requireContext(), R.string.general_server_not_available, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
