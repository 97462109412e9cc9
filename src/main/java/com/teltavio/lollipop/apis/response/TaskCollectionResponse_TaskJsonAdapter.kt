/*
 * Converts JSON objects to and from TaskCollectionResponse.Task. fromJson matches each key to its
 * index in options and decodes the value with a shared delegate adapter. It also clears one mask
 * bit for every key it finds, and the final mask decides between the plain constructor and a
 * cached reflective defaults constructor. toJson writes all five properties back under their JSON
 * names.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TaskCollectionResponse_TaskJsonAdapter(moshi: Moshi) :
    JsonAdapter<TaskCollectionResponse.Task>() {
  /**
   * The order here is the index that selectName returns, so it must stay in step with the when
   * branches in fromJson. The JSON names lang and batch feed language and batchObjectList.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of(
       "albumId",
       "installationId",
       "priority",
       "lang",
       "batch")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "albumId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "priority")

  private val batchObjectListAdapter: JsonAdapter<List<TaskCollectionResponse.BatchObject>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      TaskCollectionResponse.BatchObject::class.java), emptySet(), "batchObjectList")

  @Volatile
  private var constructorRef: Constructor<TaskCollectionResponse.Task>? = null

  override fun fromJson(reader: JsonReader): TaskCollectionResponse.Task {
    // This starts at 0 rather than null because a missing priority is still passed to the defaults
    // constructor. That constructor has an int parameter, which cannot take null through
    // reflection, and the set mask bit makes it ignore this 0.
    var priority: Int? = 0
    reader.beginObject()
    // Each bit cleared marks a property read from the JSON; set bits use the constructor defaults.
    var mask0 = -1
    var albumId: String? = null
    var installationId: String? = null
    var language: String? = null
    var batchObjectList: List<TaskCollectionResponse.BatchObject>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails through Util.unexpectedNull instead of falling back to a
          // default. If a key repeats, the later value overwrites the earlier one.
          albumId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("albumId",
              "albumId", reader)
          mask0 = mask0 and 1.inv()
        }
        1 -> {
          installationId = stringAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("installationId", "installationId", reader)
          mask0 = mask0 and 2.inv()
        }
        2 -> {
          priority = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("priority",
              "priority", reader)
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          language = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("language",
              "lang", reader)
          mask0 = mask0 and 8.inv()
        }
        4 -> {
          batchObjectList = batchObjectListAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("batchObjectList", "batch", reader)
          mask0 = mask0 and 0x10.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // Five cleared bits give 0x1F.inv() = -32. If only lang is absent, bits 1, 2, 4 and 0x10 are
    // cleared, giving -24. Bit 8 then stays set, so the defaults constructor supplies language.
    if (mask0 == -32) {
      // All properties were present, call the constructor directly
      return TaskCollectionResponse.Task(
        albumId as String,
        installationId as String,
        priority as Int,
        language as String,
        batchObjectList as List<TaskCollectionResponse.BatchObject>
      )
    } else {
      // Call the synthetic defaults constructor so missing properties get their defaults
      val localConstructor: Constructor<TaskCollectionResponse.Task> = this.constructorRef
          ?: TaskCollectionResponse.Task::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, String::class.java, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // The arguments follow the synthetic constructor's order: the five properties, the int mask
      // that names the ones to default, and null for the DefaultConstructorMarker.
      return localConstructor.newInstance(
        albumId,
        installationId,
        priority,
        language,
        batchObjectList,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TaskCollectionResponse.Task?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, including defaulted ones, so the output always carries all five
    // keys in options order.
    writer.beginObject()
    writer.name("albumId")
    stringAdapter.toJson(writer, value.albumId)

    writer.name("installationId")
    stringAdapter.toJson(writer, value.installationId)

    writer.name("priority")
    intAdapter.toJson(writer, value.priority)

    writer.name("lang")
    stringAdapter.toJson(writer, value.language)

    writer.name("batch")
    batchObjectListAdapter.toJson(writer, value.batchObjectList)

    writer.endObject()
  }

  override fun toString(): String = buildString(46) {
    append("GeneratedJsonAdapter(").append("TaskCollectionResponse.Task").append(')') }
}
