/*
 * Builds a diary-creation request from the view model's camera and user ids plus the constructor's
 * image key, tone, celebration and language codes, then sends it through the user phrase
 * repository. The ApiResult is mapped to a DiaryUiData. Success carries the created object id,
 * title and content. Error carries only the parsed error code, and Loading gives a default
 * instance.
 */
package app.diary.subscription

import app.json.MoshiParser
import apiresult.ApiResult
import app.repository.createDiary
import com.teltavio.lollipop.data.DiaryCreationError
import com.teltavio.lollipop.data.DiaryCreationRequest
import com.teltavio.lollipop.data.DiaryCreationResponse
import com.teltavio.lollipop.data.DiaryUiData

class CreateDiaryCoroutine(private val viewModel: FamilyCompanionViewModel, private val imageKey: String, private val toneCode: String, private val celebration: String, private val languageCode: String) {
    suspend operator fun invoke(): DiaryUiData {
        val body = DiaryCreationRequest(viewModel.cameraId, viewModel.userId, imageKey, toneCode, celebration, languageCode)
        val result = viewModel.userPhraseRepository.createDiary(body)
        return when (result) {
            is ApiResult.Success<*> -> {
                result.data.toString()
                // Success is matched with a star projection, so data is untyped here; the cast
                // throws ClassCastException if createDiary returns anything other than a
                // DiaryCreationResponse.
                val response = result.data as DiaryCreationResponse
                DiaryUiData(response.result.objectId, "", response.result.title, response.result.content, 0)
            }
            is ApiResult.Error<*> -> {
                result.exception.toString()
                result.response.toString()
                // A missing error body is parsed as "{}", and any failure while reading or parsing
                // falls back to a default DiaryCreationError, so this branch never throws from
                // parsing.
                val error = runCatching { MoshiParser.parseJson(DiaryCreationError::class.java, result.response?.errorBody()?.string() ?: "{}", false) }.getOrDefault(DiaryCreationError())
                error.toString()
                DiaryUiData(errorCode = error.code)
            }
            is ApiResult.Loading<*> -> {
                DiaryUiData()
            }
        }
    }
}
