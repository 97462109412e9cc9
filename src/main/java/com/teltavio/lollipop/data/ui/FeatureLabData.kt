/*
 * Holds a feature map per object, keyed by names such as the two constants, and maps itself to a
 * database entity.
 */
package com.teltavio.lollipop.data.ui

import com.teltavio.lollipop.data.room.entity.FeatureLabDbEntity
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FeatureLabData(
    val objectId: String = "",
    val userObjectId: String = "",
    val featureMap: Map<String, FeatureDetail> = mutableMapOf()
) {

    companion object {
        const val KEY_FEATURE_ALBUM = "album"
        const val KEY_FEATURE_ALBUM_FEEDBACK = "albumFeedback"
    }

    @JsonClass(generateAdapter = true)
    data class FeatureDetail(
        val version: Int = 0,
        val isEnabled: Boolean = false
    )

    /**
     * Uses objectId as the entity's first argument and passes the whole object along with it.
     */
    fun toDbEntity(): FeatureLabDbEntity = FeatureLabDbEntity(objectId, this)
}
