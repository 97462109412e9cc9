/*
 * Loads the selected family role stored for one camera through the repository's DAO, and also
 * offers this as a repository extension.
 */
package app.repository

class SelectedFamilyRoleCoroutine(private val repository: FamilyCompanionRepository,
                                  private val cameraId: String) {
    suspend operator fun invoke() = repository.selectedFamilyRoleDao.load(cameraId)
}

suspend fun FamilyCompanionRepository.selectedFamilyRole(cameraId: String) = SelectedFamilyRoleCoroutine(this, cameraId)()
