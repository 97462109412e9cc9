/*
 * Refreshes the signed-in user's well-known tags in two stages. First it fetches tags changed
 * since the stored time and upserts them locally. Then it pages through all tag objects and
 * recomputes each tag's media count. The in-memory tags list is reloaded from the database after
 * each stage and is returned. The stored time advances only when paging ends on an empty page
 * after at least one tag object has been collected.
 */
package app.repository

import app.media.ComparisonOperator
import app.media.formatIsoDate
import apiresult.ApiResult
import com.teltavio.lollipop.apis.response.TagResponse
import com.teltavio.lollipop.data.ui.WellKnownTagData
import org.json.JSONObject

/**
 * Get well known tags remotely over the network, and save to local SQLite db
 */
internal suspend fun WellKnownTagRepository.fetchWellKnownTagDataList(): List<WellKnownTagData> {
    // With no signed-in user, nothing is fetched or stored.
    val userId = apiClient.currentUser?.objectId ?: ""
    if (userId.isEmpty()) return emptyList()

    val current = System.currentTimeMillis()
    val prevUpdatedAt = tagListener.sp.getLong(
        "key_last_well_known_tags_updated_at_millis", 0L
    )

    // When the stored time is not earlier than now, all network work is skipped and the tags are
    // returned as they are.
    if (prevUpdatedAt >= current) {
        return tags
    }

    // The query keeps only tags whose updatedAt is greater than the stored time, which is 0 when
    // nothing has been stored.
    val constraints = JSONObject().apply {
        put(
            ComparisonOperator.GreaterThan.serverKey,
            JSONObject().apply {
                put("__type", "Date")
                put("iso", formatIsoDate(prevUpdatedAt))
            }
        )
    }

    val params = JSONObject().apply {
        put("updatedAt", constraints)
    }

    when (val wellKnownTagResponse = cache.getWellKnownTags(
        params.toString(), "order")
    ) {
        is ApiResult.Error -> {
            val responseCode = wellKnownTagResponse.response?.code() ?: 0
            val responseText = wellKnownTagResponse.response?.errorBody()?.string()
        }
        is ApiResult.Loading -> {
        }
        is ApiResult.Success -> {
            val got = wellKnownTagResponse.data.results

            // tagCount starts at 0 here and is set by the counting loop below.
            val dataList = got.map { item ->
                WellKnownTagData(
                    objectId = item.objectId,
                    userObjectId = userId,
                    order = item.order,
                    languageEnglish = item.languageEnglish,
                    languageSpanish = item.languageSpanish,
                    languageGerman = item.languageGerman,
                    languageFrench = item.languageFrench,
                    languageKorea = item.languageKorea,
                    languageItaly = item.languageItaly,
                    languageRussian = item.languageRussian,
                    languageTraditionalChinese = item.languageTraditionalChinese,
                    tagCount = 0
                )
            }

            this@fetchWellKnownTagDataList.wellKnownTagDao.upsertAll(dataList.map { it.toDbEntity() })
        }
    }

    // The reload puts the just-upserted tags into tags before they are counted.
    loadWellKnownTagDataList()

    /**
     * All tag objects, so counts are rebuilt in full
     */
    val updatedTagList = mutableListOf<TagResponse.TagObject>()

    // skip advances by each page's size. For example, pages of 3 and then 0 objects are requested
    // from 0 and then from 3, and the empty page ends the loop.
    var skip = 0
    var noMore = false
    while (!noMore) {
        when (
            val cameraList =
                cache.getTags(JSONObject().toString(), pageSize, skip, 1)
        ) {
            is ApiResult.Error -> {
                val rspCode = cameraList.response?.code() ?: 0
                val rspString = cameraList.response?.errorBody()?.string()
                // Breaking here leaves noMore false, so the check below returns before the time is
                // saved or any count changes.
                break
            }
            is ApiResult.Loading -> {
                break
            }
            is ApiResult.Success -> {
                val got = cameraList.data.results
                updatedTagList.addAll(got)
                skip += got.size
                noMore = got.isEmpty()
            }
        }
    }

    if (!noMore || updatedTagList.isEmpty()) {
        return tags
    }

    // The time saved was taken before any request, so tags updated after that moment are requested
    // again on the next run.
    val editor = tagListener.sp.edit()
    editor.putLong("key_last_well_known_tags_updated_at_millis", current)
    editor.apply()

    // Each tag's tagCount is the sum of media ids over all tag objects pointing to it. A tag
    // with none is set to 0.
    for (tag in tags) {
        // Two tag objects that point at this tag with 2 and 3 media ids give a tagCount of 5.
        val mediaCount = updatedTagList
            .filter { it.wellKnownTag?.objectId == tag.objectId }
            .sumOf { it.mediaObjectIdList.size }
        /* Update in local db */
        val newTag = tag.copy(tagCount = mediaCount)
        this@fetchWellKnownTagDataList.wellKnownTagDao.upsert(newTag.toDbEntity())
    }

    loadWellKnownTagDataList()

    return tags
}
