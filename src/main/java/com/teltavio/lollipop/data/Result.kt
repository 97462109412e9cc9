/*
 * A value holder implementing Serializable, whose three timestamps use separate wrapper types.
 */
package com.teltavio.lollipop.data

import java.io.Serializable

data class Result(
    val createdAt: CreatedAt,
    val expiredAt: ExpiredAt,
    val objectId: String,
    val planModelNo: String,
    val platform: String,
    val status: String,
    val updatedAt: UpdatedAt
): Serializable
