/*
 * Schedule record that Room stores in the schedule table keyed by objectId, with the camera
 * pointer flattened into a pt_objectId column and converted by Moshi.
 */
package com.teltavio.lollipop.data

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.squareup.moshi.JsonClass

@Entity(tableName = "schedule")
@JsonClass(generateAdapter = true)
data class VideoSummarySchedule(

  @PrimaryKey
  val objectId: String,

  @Embedded(prefix = "pt_")
  val camera: Pointer,

  var enable: Boolean,

  var startUTCHour: Int,

  var endUTCHour: Int,

  var duration: Int
) {

  @JsonClass(generateAdapter = true)
  data class Pointer(val objectId: String)
}
