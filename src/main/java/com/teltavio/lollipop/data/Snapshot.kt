/*
 * Room row for the camera_snapshot table; camera_id is the primary key, so the table holds at most
 * one snapshot per camera id.
 */
package com.teltavio.lollipop.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "camera_snapshot")
data class Snapshot(
    @PrimaryKey
    @ColumnInfo(name = "camera_id")
    val cameraId: String,

    @ColumnInfo(name = "timestamp")
    val timestamp: Long,

    @ColumnInfo(name = "expiration_date")
    val expirationDate: Long,

    @ColumnInfo(name = "url")
    val url: String,

    @ColumnInfo(name = "is_latest")
    var isLatest: Boolean = false
)
