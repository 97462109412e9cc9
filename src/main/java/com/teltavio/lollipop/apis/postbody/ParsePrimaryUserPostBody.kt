/*
 * Defines three small request-body shapes for Moshi: a picture file reference nested under
 * "picture_file", a lone name, and a "temperature_unit" wrapper. Each one is read and written by
 * its own adapter class in this package.
 */
package com.teltavio.lollipop.apis.postbody

import com.teltavio.lollipop.data.ParsePrimaryUser
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

class ParsePrimaryUserPostBody {
    @JsonClass(generateAdapter = true)
    data class ImageProfile(@Json(name = "picture_file") val pictureFile: PictureFile) {
        @JsonClass(generateAdapter = true)
        data class PictureFile(val name: String, val url: String, @Json(name = "__type") val type: String = "File")
    }

    @JsonClass(generateAdapter = true)
    data class UserName(val name: String)

    @JsonClass(generateAdapter = true)
    data class TemperatureUnit(@Json(name = "temperature_unit") val temperatureUnit: ParsePrimaryUser.TemperatureUnit)
}
