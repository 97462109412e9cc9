/*
 * Email verification reply: a required result plus an optional numeric code and error text.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmailVerificationResponse(
    val result: EmailVerificationResult,

    val code: Int?,

    val error: String?
)
