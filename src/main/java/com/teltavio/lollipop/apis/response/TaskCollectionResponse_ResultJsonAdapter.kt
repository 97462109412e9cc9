/*
 * Converts Result to and from JSON. Unlike the other adapters, it keeps no mask or cached
 * constructor, because Result declares no defaults and each of its five keys is required. fromJson
 * collects the keys in nullable locals and builds Result directly once the object is closed.
 * Nested task and status values go through the adapters Moshi provides for Task and TaskStatus.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TaskCollectionResponse_ResultJsonAdapter(moshi: Moshi) :
    JsonAdapter<TaskCollectionResponse.Result>() {
  private val options: JsonReader.Options = JsonReader.Options.of("objectId", "task", "status",
      "image_failed", "image_finished")

  private val objectIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  private val taskAdapter: JsonAdapter<TaskCollectionResponse.Task> =
      moshi.adapter(TaskCollectionResponse.Task::class.java, emptySet(), "task")

  private val statusAdapter: JsonAdapter<TaskCollectionResponse.TaskStatus> =
      moshi.adapter(TaskCollectionResponse.TaskStatus::class.java, emptySet(), "status")

  /**
   * One Int adapter is shared by imageFailedCount and imageFinishedCount.
   */
  private val imageCountAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "imageFailedCount")

  override fun fromJson(reader: JsonReader): TaskCollectionResponse.Result {
    var objectId: String? = null
    var task: TaskCollectionResponse.Task? = null
    var status: TaskCollectionResponse.TaskStatus? = null
    var imageFailedCount: Int? = null
    var imageFinishedCount: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Keys are matched by their index in options, so the order of names there must match these
      // branches. A repeated key simply overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> objectId = objectIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
            "objectId", reader)
        1 -> task = taskAdapter.fromJson(reader) ?: throw Util.unexpectedNull("task", "task", reader)
        2 -> status = statusAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        3 -> imageFailedCount = imageCountAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageFailedCount",
            "image_failed", reader)
        4 -> imageFinishedCount = imageCountAdapter.fromJson(reader) ?: throw Util.unexpectedNull("imageFinishedCount",
            "image_finished", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // There are two kinds of failure. A key present with null throws unexpectedNull inside the
    // loop. A key never seen leaves its local null and throws missingProperty here, naming both
    // the Kotlin property and the JSON key.
    return TaskCollectionResponse.Result(
        objectId = objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
        task = task ?: throw Util.missingProperty("task", "task", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader),
        imageFailedCount = imageFailedCount ?: throw Util.missingProperty("imageFailedCount",
            "image_failed", reader),
        imageFinishedCount = imageFinishedCount ?: throw Util.missingProperty("imageFinishedCount",
            "image_finished", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: TaskCollectionResponse.Result?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("objectId")
    objectIdAdapter.toJson(writer, value.objectId)
    writer.name("task")
    taskAdapter.toJson(writer, value.task)
    writer.name("status")
    statusAdapter.toJson(writer, value.status)
    writer.name("image_failed")
    // Both counts are written under their server keys, so a round trip keeps the image_failed and
    // image_finished names.
    imageCountAdapter.toJson(writer, value.imageFailedCount)
    writer.name("image_finished")
    imageCountAdapter.toJson(writer, value.imageFinishedCount)
    writer.endObject()
  }

  override fun toString(): String = buildString(47) { append("GeneratedJsonAdapter(").append("TaskCollectionResponse.Result").append(')') }
}
