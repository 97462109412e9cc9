/*
 * Converts one image entry of a highlight to and from JSON, recognising five keys and skipping any
 * others. Each key that is read clears its bit in mask0. With all five present the data class is
 * built directly; otherwise a cached reflective constructor applies the declared defaults for the
 * absent keys. Writing emits every property, so defaults become explicit keys in the output.
 */
package com.teltavio.lollipop.apis.response

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class HighlightsResponse_Highlight_MediaJsonAdapter(moshi: Moshi) :
    JsonAdapter<HighlightsResponse.Highlight.Media>() {
  /**
   * Index order here fixes both the fromJson branch and the mask bit, from objectId at 0 through
   * url at 4.
   */
  private val options: Options = Options.of("objectId", "tag", "count", "key", "url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "tagCount")

  /**
   * Looked up on the first read that lacks some key. Racing first reads may each store an
   * equivalent constructor.
   */
  @Volatile
  private var constructorRef: Constructor<HighlightsResponse.Highlight.Media>? = null

  override fun fromJson(reader: JsonReader): HighlightsResponse.Highlight.Media? {
    // Starts at 0 so the primitive int slot has a value when count is absent; the mask bit still
    // selects the declared default of 0.
    var tagCount: Int? = 0
    // Each bit cleared marks a property that was present in the JSON.
    var mask0 = -1
    var objectId: String? = null
    var tag: String? = null
    var imageKey: String? = null
    var imageUrl: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            objectId = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("objectId", "objectId", reader)
            mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
            // A missing tag becomes "default" through the constructor, but an explicit JSON null
            // throws here instead.
            tag = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("tag", "tag", reader)
            mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
          tagCount = intAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("tagCount", "count", reader)
          mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
            imageKey = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("imageKey", "key", reader)
            mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
            imageUrl = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("imageUrl", "url", reader)
            mask0 = mask0 and (1 shl 4).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: a payload with only key and url clears bits 3 and 4, giving mask0 0xffffffe7, so
    // the fallback branch runs.
    if (mask0 == 0xffffffe0.toInt()) {
      // Every property was read, so the primary constructor can be used.
      return HighlightsResponse.Highlight.Media(
          objectId = objectId as String,
          tag = tag as String,
          tagCount = tagCount!!,
          imageKey = imageKey as String,
          imageUrl = imageUrl as String
      )
    } else {
      // Missing properties take their defaults through the synthetic constructor.
      val localConstructor: Constructor<HighlightsResponse.Highlight.Media> = this.constructorRef ?:
          HighlightsResponse.Highlight.Media::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // With mask0 0xffffffe7, arguments 0 to 2 are replaced by their defaults, so objectId is "",
      // tag is "default" and tagCount is 0, while imageKey and imageUrl keep the parsed strings.
      return localConstructor.newInstance(
          objectId,
          tag,
          tagCount,
          imageKey,
          imageUrl,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: HighlightsResponse.Highlight.Media?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("objectId")
    stringAdapter.toJson(writer, value.objectId)
    writer.name("tag")
    stringAdapter.toJson(writer, value.tag)
    writer.name("count")
    intAdapter.toJson(writer, value.tagCount)
    writer.name("key")
    stringAdapter.toJson(writer, value.imageKey)
    writer.name("url")
    stringAdapter.toJson(writer, value.imageUrl)
    writer.endObject()
  }

  override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("HighlightsResponse.Highlight.Media").append(')')
  }
}
