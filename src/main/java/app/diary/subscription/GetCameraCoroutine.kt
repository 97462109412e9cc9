/*
 * Returns the BabyCamera for the given camera id from the view model's familyRoleRepository, or
 * null when none is found.
 */
package app.diary.subscription

import com.teltavio.lollipop.provider.LollipopContent

class GetCameraCoroutine(private val viewModel: FamilyCompanionViewModel, private val cameraId: String) {
    suspend operator fun invoke(): LollipopContent.BabyCamera? {
        return viewModel.familyRoleRepository.getCurrentUser(cameraId)
    }
}
