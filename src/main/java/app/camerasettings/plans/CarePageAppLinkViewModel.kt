/*
 * Exposes three operations. Each one builds a fresh helper object and invokes it at once: loading
 * the main user and verifying an email suspend, while the camera-owner check runs without
 * suspending.
 */
package app.camerasettings.plans

import androidx.lifecycle.ViewModel
import app.repository.CameraRepository
import app.repository.ParsePrimaryUserRepository
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.provider.LollipopContent

public class CarePageAppLinkViewModel(
    val apiService: CameraRepository,
    public val userStore: ParsePrimaryUserRepository,
    val repository: SubscriptionRepository
) : ViewModel() {
    suspend fun loadMainUser() = LoadMainUserCoroutine(this)()

    fun isCameraOwner(camera: LollipopContent.BabyCamera, user: ParsePrimaryUser) = OwnerCheckCoroutine(camera, user)()

    suspend fun verifyEmail(token: String) = VerifyEmailCoroutine(this, token)()
}
