package permission

import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Asks for one runtime permission on behalf of a fragment. It must be created while the fragment
 * is constructed (a property initializer), since it registers the permission request then. The
 * permission is only asked for from Android version minSdk on; below that it counts as granted.
 */
class AsyncResult(private val fragment: Fragment, private val permission: String) {

    sealed class Outcome {
        object Success : Outcome()
        object Denied : Outcome()
    }

    private var pending: Continuation<Outcome>? = null

    private val launcher = fragment.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val continuation = pending
        pending = null
        continuation?.resume(if (granted) Outcome.Success else Outcome.Denied)
    }

    private fun isGranted(minSdk: Int): Boolean =
        Build.VERSION.SDK_INT < minSdk ||
            ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED

    /** Shows the system request when the permission is not granted yet; the answer is not awaited. */
    fun request(minSdk: Int) {
        if (!isGranted(minSdk)) {
            launcher.launch(permission)
        }
    }

    /** Suspends until the permission is granted or refused; an earlier pending request is answered Denied. */
    suspend fun awaitPermission(minSdk: Int): Outcome {
        if (isGranted(minSdk)) return Outcome.Success
        return suspendCoroutine { continuation ->
            pending?.resume(Outcome.Denied)
            pending = continuation
            launcher.launch(permission)
        }
    }
}
