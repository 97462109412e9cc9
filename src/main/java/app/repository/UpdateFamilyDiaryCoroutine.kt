/*
 * Sends a new title and content for the diary entry with this object id, returning the API result
 * unchanged.
 */
package app.repository

import apiresult.ApiResult
import com.teltavio.lollipop.data.DiaryCreationPutBody

class UpdateFamilyDiaryCoroutine(
    final val repository: FamilyCompanionRepository,
    final val objectId: String,
    final val title: String,
    final val content: String,
) {

    suspend fun run(): ApiResult<DiaryCreationPutBody.Updated> =
        repository.parseApi.updateFamilyDiary(objectId, DiaryCreationPutBody(title, content))
}
