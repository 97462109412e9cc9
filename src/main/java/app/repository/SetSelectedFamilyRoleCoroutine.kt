/*
 * Records the chosen family role for a camera by inserting a row through the repository's
 * selectedFamilyRoleDao.
 */
package app.repository

import com.teltavio.lollipop.data.FamilyRole
import com.teltavio.lollipop.data.room.entity.SelectedFamilyRoleDbEntity

internal suspend fun FamilyCompanionRepository.setSelectedFamilyRole(
    cameraId: String,
    familyRole: FamilyRole
) = selectedFamilyRoleDao.insert(SelectedFamilyRoleDbEntity(cameraId, familyRole))
