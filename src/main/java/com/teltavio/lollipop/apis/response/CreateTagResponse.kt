/*
 * Models a JSON reply whose result carries task ids read from "tasks" and an Int status, each
 * defaulted when absent.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateTagResponse(

    val result:Result = Result()


){

    @JsonClass(generateAdapter = true)
    data class Result (

        @Json(name ="tasks")
        val taskIdList :List<String> =listOf<String>(),

        val status :Int = -1
    )
}
