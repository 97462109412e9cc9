/*
 * Holds two integers, quota and today, both required in JSON.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiaryQuota(val quota: Int, val today: Int)
