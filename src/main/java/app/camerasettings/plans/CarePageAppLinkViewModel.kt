package app.camerasettings.plans

import androidx.lifecycle.ViewModel
import app.repository.CameraRepository
import app.repository.ParsePrimaryUserRepository

/**
 * VerifyEmailCoroutine reaches the subscription repository through this view model.
 */
public class CarePageAppLinkViewModel(
    val apiService: CameraRepository,
    public val userStore: ParsePrimaryUserRepository,
    val repository: SubscriptionRepository
) : ViewModel()
