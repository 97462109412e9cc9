/*
 * Models a JSON reply with a required "results" list, where each entry has an objectId, a
 * "user_id" string and a "features" JSONObject, all defaulted when absent.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import org.json.JSONObject

@JsonClass(generateAdapter = true)
data class FeatureLabResponse (
    val results: List<FeatureLabObject>
){

    @JsonClass(generateAdapter = true)
    data class FeatureLabObject(
        val objectId: String = "",
        @Json(name = "user_id")
        val userObjectId: String = "",
        @Json(name = "features")
        val featureObject: JSONObject = JSONObject()
    )
}
