package com.teltavio.lollipop.apis.postbody

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Request body for submitting feedback on a lab feature.
 */
@JsonClass(generateAdapter = true)
data class SubmitLabFeedbackPostBody(
    @Json(name = "labFeatureOid")
    val featureLabObjectId: String = "", // The object id of the feature lab
    @Json(name = "feature")
    val featureName: String = "", // The name of the feature
    @Json(name = "version")
    val featureVersion: Int = 0, // The version of the feature
    val content: String = "", // The content of users' feedback
    @Json(name = "cancel")
    val isCancelled: Boolean = false // Indicate the feedback is cancelled or not
)
