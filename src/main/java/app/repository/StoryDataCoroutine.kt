/*
 * Loads one story from the album API and maps it into StoryData, giving each tag a title in the
 * device language. Error and Loading are logged and return null, so callers get either a full
 * story or nothing.
 */
package app.repository

import apiresult.ApiResult
import com.teltavio.lollipop.apis.response.StoryResponse
import com.teltavio.lollipop.data.ui.StoryData
import java.util.Locale
import timber.log.Timber

class StoryDataCoroutine(
    private val repository: AlbumRepository,
    private val objectId: String
) {
    suspend operator fun invoke(): StoryData? {
        val result = repository.albumApi.getStory(objectId)
        return when (result) {
            is ApiResult.Error -> {
                Timber.e(result.exception.toString())
                Timber.e((result.response?.code() ?: "response is null").toString())
                Timber.e(result.response?.errorBody()?.string() ?: "response is null")
                null
            }
            is ApiResult.Loading -> {
                Timber.d("ApiResult.Loading")
                null
            }
            is ApiResult.Success -> {
                val response = result.data as StoryResponse
                // Any Chinese locale, such as zh-CN or zh-TW, picks the Traditional Chinese title,
                // and every other language picks English. The locale is read once per call, not
                // once per tag.
                val isChinese = Locale.getDefault().language.startsWith("zh")
                StoryData(
                    response.objectId,
                    response.albumId,
                    response.userId,
                    response.storyDateInMillis,
                    response.usedSizeInBytes,
                    response.tagList.map { object2Tag ->
                        val localizedTitle = object2Tag.wellKnownTag?.let { known ->
                            (if (isChinese) known.languageTraditionalChinese else known.languageEnglish) ?: ""
                        } ?: ""
                        // A tag with no well-known entry, or one lacking the chosen language, gets
                        // an empty title rather than null.
                        StoryData.Tag(
                            object2Tag.objectId,
                            object2Tag.storyObjectId,
                            object2Tag.tagName,
                            localizedTitle,
                            object2Tag.mediaObjectIdList
                        )
                    })
            }
        }
    }
}
