package app.settings.list

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.manager.ParsePrimaryUserManager
import app.repository.SharedUserRepository
import app.repository.deleteSharedUsers
import com.teltavio.lollipop.data.ParseBatchResponse
import com.teltavio.lollipop.provider.LollipopContent
import kotlinx.coroutines.launch

class ShareUserViewModel(
    application: Application,
    val repository: SharedUserRepository,
    private val userSession: ParsePrimaryUserManager
) : AndroidViewModel(application) {

    val deleteResult: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Deletes the given shared users in one repository call and posts true to deleteResult when it
     * finishes, or false when the call throws.
     */
    fun batchDeleteSharedUsers(objectIds: List<String>) {

        val TAG = "ShareUserViewModel"
        val module = viewModelScope.launch {
            try {
                // Per-user errors are only logged, so one failed delete does not stop the others
                // from being handled.
                val handler: (ParseBatchResponse) -> Unit = {
                    if (it.error != null) {
                        Log.d(
                            TAG,
                            "delete failed. code: ${it.error?.code} error: ${it.error?.error}"
                        )
                    }
                    if (it.success != null) {

                    }
                }

                val jobs = repository.deleteSharedUsers(objectIds)

                jobs.forEach {
                    handler(it)
                }

                // Set once every response has been handled, even if some of them carried errors.
                // If anything throws, false is posted.
                deleteResult.value = true

            } catch (e: java.lang.Exception) {
                Log.e(TAG, "batch delete failed: ${e.message}", e)
                deleteResult.value = false
            }
        }
    }

    fun isOwnCamera(camera: LollipopContent.BabyCamera): Boolean {
        // Ownership means the signed-in user's object id matches the camera's userUid.
        val userId = userSession.currentUser?.objectId ?: ""
        return userId == camera.mUserUid
    }
}
