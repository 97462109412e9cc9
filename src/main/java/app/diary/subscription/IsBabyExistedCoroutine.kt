/*
 * Refreshes the baby repository before looking up the baby for the view model's camera. On a hit,
 * it stores the baby and sets pendingBabyUpdate when the user is among its owners.
 */
package app.diary.subscription

class IsBabyExistedCoroutine(private val viewModel: FamilyCompanionViewModel) {
    suspend operator fun invoke(): Boolean {
        viewModel.babyRepository.refresh()
        val baby = viewModel.babyRepository.getBabyByCameraId(viewModel.cameraId)
        baby?.let {
            viewModel.baby = it
            viewModel.pendingBabyUpdate = it.ownerObjectIdList.contains(viewModel.userId)
        }
        return baby != null
    }
}
