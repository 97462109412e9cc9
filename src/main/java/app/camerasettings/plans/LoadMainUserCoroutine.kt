/*
 * Invoking it suspends while the view model's user store loads the main user, which may be null.
 */
package app.camerasettings.plans

import com.teltavio.lollipop.data.ParsePrimaryUser

class LoadMainUserCoroutine(val viewModel: CarePageAppLinkViewModel) {
    suspend operator fun invoke(): ParsePrimaryUser? = viewModel.userStore.loadMainUser()
}
