/*
 * Models a JSON reply whose "result" object carries a status string that falls back to the empty
 * string when absent.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ParseResultStatusResponse(@Json(name = "result") val result: Result) {
    @JsonClass(generateAdapter = true)
    data class Result(val status: String = "")
}
