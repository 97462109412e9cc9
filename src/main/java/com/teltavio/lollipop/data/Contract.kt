/*
 * Immutable record that pairs a camera id with save days and an expiration.
 */
package com.teltavio.lollipop.data

data class Contract(
    val cameraId: String, val saveDays: Int, val expiration: Long
)
