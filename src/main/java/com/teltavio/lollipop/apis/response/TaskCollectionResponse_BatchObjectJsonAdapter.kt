/*
 * Converts BatchObject to and from a JSON object with the keys story, medias and updateHighlights,
 * reading each key through its own Moshi adapter. Every field has a Kotlin default, so fromJson
 * records in mask0 which keys appeared. If all three were read, it calls the primary constructor.
 * Otherwise it makes a cached reflective call to the default-argument constructor, which fills in
 * the missing fields. toJson always writes all three keys.
 */
package com.teltavio.lollipop.apis.response

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TaskCollectionResponse_BatchObjectJsonAdapter(moshi: Moshi) :
    JsonAdapter<TaskCollectionResponse.BatchObject>() {
  private val options: JsonReader.Options = JsonReader.Options.of("story", "medias", "updateHighlights")

  private val storyIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "storyId")

  private val mediaIdListAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "mediaIdList")

  private val isNeedToUpdateHighlightsAdapter: JsonAdapter<Int> =
      moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "isNeedToUpdateHighlights")

  @Volatile
  private var constructorRef: Constructor<TaskCollectionResponse.BatchObject>? = null

  override fun fromJson(reader: JsonReader): TaskCollectionResponse.BatchObject {
    // The 0 is only a placeholder so that a value exists for the reflective call. When
    // updateHighlights is absent, its mask bit stays set and the declared default of 1 is used
    // instead.
    var isNeedToUpdateHighlights: Int? = 0
    var mask0 = -1
    var storyId: String? = null
    var mediaIdList: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null throws here rather than falling back to the default; only an
          // absent key gets the default value.
          storyId = storyIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("storyId", "story",
              reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          mediaIdList = mediaIdListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mediaIdList",
              "medias", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          isNeedToUpdateHighlights = isNeedToUpdateHighlightsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isNeedToUpdateHighlights",
              "updateHighlights", reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means bits 0, 1 and 2 were all cleared. Example: an object with only story leaves
    // 0xfffffffe, so the else branch runs and the result has an empty mediaIdList and
    // isNeedToUpdateHighlights set to 1.
    return if (mask0 == 0xfffffff8.toInt()) {
      TaskCollectionResponse.BatchObject(
          storyId = storyId!!,
          mediaIdList = mediaIdList!!,
          isNeedToUpdateHighlights = isNeedToUpdateHighlights!!
      )
    } else {
      val localConstructor: Constructor<TaskCollectionResponse.BatchObject> = this.constructorRef ?:
          TaskCollectionResponse.BatchObject::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments follow the parameter types looked up above: the three fields, then the mask
      // telling which ones to replace with defaults, then null for the marker parameter.
      localConstructor.newInstance(
          storyId,
          mediaIdList,
          isNeedToUpdateHighlights,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TaskCollectionResponse.BatchObject?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("story")
    storyIdAdapter.toJson(writer, value.storyId)
    writer.name("medias")
    mediaIdListAdapter.toJson(writer, value.mediaIdList)
    writer.name("updateHighlights")
    isNeedToUpdateHighlightsAdapter.toJson(writer, value.isNeedToUpdateHighlights)
    writer.endObject()
  }

  override fun toString(): String = buildString(62) { append("GeneratedJsonAdapter(").append("TaskCollectionResponse.BatchObject").append(')') }
}
