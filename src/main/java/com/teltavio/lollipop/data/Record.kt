/*
 * One Room row per camera and timestamp, since that pair is the record table's composite key.
 */
package com.teltavio.lollipop.data

import androidx.room.Entity

@Entity(tableName = "record", primaryKeys = ["cameraId", "timestamp"])
data class Record(
    val cameraId: String,
    val timestamp: Long,
    val duration: Long,
    val expirationDate: Long,
    val url: String,
    var isLatest: Boolean = false
)
