/*
 * Holds twelve required, non-null string fields read from JSON; Moshi builds instances, and no
 * value is checked here.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SignData (
    val alg: String,
    val contentType: String,
    val cred: String,
    val date: String,
    val enc: String,
    val name: String,
    val nameNew: String,
    val policy: String,
    val postUrl: String,
    val prefix: String,
    val sign: String,
    val uuid: String,
)
