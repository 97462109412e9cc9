/*
 * Room entity for motion records, one row per camera and timestamp pair.
 */
package com.teltavio.lollipop.data

import androidx.room.Entity

@Entity(primaryKeys = ["cameraId", "timestamp"])
data class Motion(
    val cameraId : String,
    val timestamp : Long,
    val duration: Long,
    var isLatest: Boolean = false
)
