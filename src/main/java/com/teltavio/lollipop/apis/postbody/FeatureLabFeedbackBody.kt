package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Feedback body for a feature lab entry: object id, feature name, version, content and a cancel
 * flag, each defaulting to empty, zero or false.
 */
@JsonClass(generateAdapter = true)
data class FeatureLabFeedbackBody(
    @Json(name = "labFeatureOid")
    val featureLabDataObjectId: String = "",
    @Json(name = "feature")
    val featureName: String = "",
    @Json(name = "version")
    val featureVersion: Int = 0,
    val content: String = "",
    @Json(name = "cancel")
    val isCancelled: Boolean = false
)
