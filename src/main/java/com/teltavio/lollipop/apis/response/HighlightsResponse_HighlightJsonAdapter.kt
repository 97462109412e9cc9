/*
 * Converts one highlight object to and from JSON, matching keys by their position in options and
 * recording in a bitmask which keys appeared. If all five keys are present, the data class is
 * built directly. Otherwise a reflective constructor fills the absent keys from their declared
 * defaults, and that constructor is looked up once and then cached. Writing always emits all five
 * keys, defaults included, so a round trip turns absent keys into explicit values.
 */
package com.teltavio.lollipop.apis.response

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class HighlightsResponse_HighlightJsonAdapter(moshi: Moshi) :
    JsonAdapter<HighlightsResponse.Highlight>() {
  /**
   * Order matters: each key's index here is both the branch taken in fromJson and the bit it
   * clears in mask0.
   */
  private val options: Options = Options.of("objectId", "album_id", "story_id", "story_date",
      "medias")

  /**
   * One String adapter serves objectId, album_id and story_id.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "storyDateInMillis")

  private val listOfMediaAdapter: JsonAdapter<List<HighlightsResponse.Highlight.Media>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      HighlightsResponse.Highlight.Media::class.java), emptySet(), "mediaList")

  /**
   * Filled on the first read that lacks some key. Threads that race on that first read may each
   * look the constructor up and store it, which only repeats equivalent work.
   */
  @Volatile
  private var constructorRef: Constructor<HighlightsResponse.Highlight>? = null

  override fun fromJson(reader: JsonReader): HighlightsResponse.Highlight? {
    // Starts at 0 so the primitive long slot has a value even when story_date is absent; its mask
    // bit still makes the constructor use the declared default.
    var storyDateInMillis: Long? = 0
    // Each bit cleared marks a property that was present in the JSON.
    var mask0 = -1
    var objectId: String? = null
    var albumId: String? = null
    var storyId: String? = null
    var mediaList: List<HighlightsResponse.Highlight.Media>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null throws instead of falling back to the default. A repeated key overwrites
            // the earlier value and leaves its bit cleared.
            objectId = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("objectId", "objectId", reader)
            mask0 = mask0 and (1 shl 0).inv()
        }
        1 -> {
            albumId = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("albumId", "album_id", reader)
            mask0 = mask0 and (1 shl 1).inv()
        }
        2 -> {
            storyId = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("storyId", "story_id", reader)
            mask0 = mask0 and (1 shl 2).inv()
        }
        3 -> {
          storyDateInMillis = longAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("storyDateInMillis", "story_date", reader)
          mask0 = mask0 and (1 shl 3).inv()
        }
        4 -> {
            mediaList = listOfMediaAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("mediaList", "medias", reader)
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
    // Clearing five bits from all ones leaves 0xffffffe0. For example, if only objectId and
    // story_id appear, bits 0 and 2 are cleared, mask0 is 0xfffffffa, and this branch is skipped.
    if (mask0 == 0xffffffe0.toInt()) {
      // Every property was read, so the primary constructor can be used.
      return HighlightsResponse.Highlight(
          objectId = objectId as String,
          albumId = albumId as String,
          storyId = storyId as String,
          storyDateInMillis = storyDateInMillis!!,
          mediaList = mediaList as List<HighlightsResponse.Highlight.Media>
      )
    } else {
      // Missing properties take their defaults through the synthetic constructor.
      val localConstructor: Constructor<HighlightsResponse.Highlight> = this.constructorRef ?:
          HighlightsResponse.Highlight::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, Long::class.javaPrimitiveType, List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      // Nulls for absent keys are passed through because each set bit in mask0 makes the
      // constructor replace that argument with its default; for example, a missing medias becomes
      // emptyList().
      return localConstructor.newInstance(
          objectId,
          albumId,
          storyId,
          storyDateInMillis,
          mediaList,
          mask0,
          /* DefaultConstructorMarker */ null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: HighlightsResponse.Highlight?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("objectId")
    stringAdapter.toJson(writer, value.objectId)
    writer.name("album_id")
    stringAdapter.toJson(writer, value.albumId)
    writer.name("story_id")
    stringAdapter.toJson(writer, value.storyId)
    writer.name("story_date")
    longAdapter.toJson(writer, value.storyDateInMillis)
    writer.name("medias")
    listOfMediaAdapter.toJson(writer, value.mediaList)
    writer.endObject()
  }

  override fun toString(): String = buildString(57) {
      append("GeneratedJsonAdapter(").append("HighlightsResponse.Highlight").append(')')
  }
}
