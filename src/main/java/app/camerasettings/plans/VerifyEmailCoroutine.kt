package app.camerasettings.plans

import com.teltavio.lollipop.data.EmailVerificationResponse
import retrofit2.Response

/**
 * Each invocation calls the repository again with the same session token given at construction.
 */
class VerifyEmailCoroutine(private val viewModel: CarePageAppLinkViewModel, private val currentUserSessionToken: String) {
    // The repository switches to a background dispatcher for the request.
    suspend operator fun invoke(): Response<EmailVerificationResponse> =
        viewModel.repository.verifyEmail(currentUserSessionToken)
}
