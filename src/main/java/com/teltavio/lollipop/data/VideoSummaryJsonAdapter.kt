/*
 * Converts VideoSummary to and from JSON with Moshi, mapping JSON keys such as camera_id,
 * lapse_video and read to differently named Kotlin properties. fromJson reads an object key by key
 * into nullable locals and throws for required values that are missing or null. It then builds the
 * result through the primary constructor when every defaulted key was seen, or otherwise through
 * Kotlin's synthetic defaults constructor, which it finds by reflection and caches. toJson writes
 * every property under its JSON name, in the same key order that fromJson matches. Both directions
 * hand each value to an adapter taken from the shared Moshi instance when the adapter is
 * constructed.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class VideoSummaryJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoSummary>() {
  /**
   * Key order here fixes the index that selectName returns: index 0 is objectId and 13 is
   * showRunAnimation, and the when branches and mask bits in fromJson depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("objectId", "updatedAt",
      "camera_id", "start_time_stamp", "expiredAt", "delete_flag", "preview_file", "lapse_video",
      "read", "frame_map", "recommend_rank", "published", "filePath", "showRunAnimation")

  /**
   * The third argument only labels lookup errors, since this one adapter serves every non-null
   * String property, and booleanAdapter likewise serves both deleted and showRunAnimation.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "objectId")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
      "startTimestamp")

  private val dateAdapter: JsonAdapter<VideoSummary.Date> =
      moshi.adapter(VideoSummary.Date::class.java, emptySet(), "expiredAt")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "deleted")

  private val nullableFileAdapter: JsonAdapter<VideoSummary.File?> =
      moshi.adapter(VideoSummary.File::class.java, emptySet(), "previewFile")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "readUsers")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "frameMap")

  /**
   * Boxed Integer and Boolean types give adapters that read a JSON null as null for these optional
   * properties.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "recommendRank")

  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isPublished")

  @Volatile
  private var constructorRef: Constructor<VideoSummary>? = null

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("VideoSummary").append(')') }

  override fun fromJson(reader: JsonReader): VideoSummary? {
    var objectId: String? = null
    var updatedAt: String? = null
    var cameraId: String? = null
    // When these keys are absent, their mask bits stay set, so the defaults constructor ignores
    // this 0 and false and applies the declared defaults.
    var startTimestamp: Long = 0
    var expiredAt: VideoSummary.Date? = null
    var deleted: Boolean? = null
    var previewFile: VideoSummary.File? = null
    var videoFile: VideoSummary.File? = null
    var readUsers: List<String>? = null
    var frameMap: String? = null
    var recommendRank: Int? = null
    var isPublished: Boolean? = null
    var filePath: String? = null
    var showRunAnimation: Boolean = false
    // A cleared bit marks a parameter with a default value that was read from the JSON.
    var mask = -1

    reader.beginObject()
    // If a key appears twice, the later value overwrites the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Required keys without defaults touch no mask bit: an explicit JSON null throws
        // unexpectedNull here, while an absent key is caught after the loop as missingProperty.
        0 -> objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId",
            "objectId", reader)
        1 -> updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt",
            "updatedAt", reader)
        2 -> cameraId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cameraId",
            "camera_id", reader)
        3 -> {
          startTimestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTimestamp", "start_time_stamp", reader)
          // Each defaulted parameter's bit is 1 shifted left by its constructor position;
          // startTimestamp is parameter index 3, so 0x8 is cleared.
          mask = mask and 0x8.inv()
        }
        4 -> expiredAt = dateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiredAt", "expiredAt", reader)
        5 -> deleted = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deleted", "delete_flag", reader)
        6 -> {
          // Nullable defaulted keys clear their bit even when the value is JSON null, so
          // "preview_file": null makes the constructor receive null rather than the declared
          // default.
          previewFile = nullableFileAdapter.fromJson(reader)
          mask = mask and 0x40.inv()
        }
        7 -> {
          videoFile = nullableFileAdapter.fromJson(reader)
          mask = mask and 0x80.inv()
        }
        8 -> readUsers = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("readUsers", "read", reader)
        9 -> {
          frameMap = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x200.inv()
        }
        10 -> {
          recommendRank = nullableIntAdapter.fromJson(reader)
          mask = mask and 0x400.inv()
        }
        11 -> {
          isPublished = nullableBooleanAdapter.fromJson(reader)
          mask = mask and 0x800.inv()
        }
        12 -> {
          filePath = nullableStringAdapter.fromJson(reader)
          mask = mask and 0x1000.inv()
        }
        13 -> {
          showRunAnimation = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("showRunAnimation", "showRunAnimation", reader)
          mask = mask and 0x2000.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -16073 is -1 with 0x8, 0x40, 0x80, 0x200, 0x400, 0x800, 0x1000 and 0x2000 cleared, which sum
    // to 16072, meaning all eight defaulted keys were seen; any absent one leaves its bit set and
    // sends control to the reflective path.
    if (mask == -16073) {
      // Every parameter with a default value was present: call the constructor directly.
      return VideoSummary(
          objectId = objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
          updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
          cameraId = cameraId ?: throw Util.missingProperty("cameraId", "camera_id", reader),
          startTimestamp = startTimestamp,
          expiredAt = expiredAt ?: throw Util.missingProperty("expiredAt", "expiredAt", reader),
          deleted = deleted ?: throw Util.missingProperty("deleted", "delete_flag", reader),
          previewFile = previewFile,
          videoFile = videoFile,
          readUsers = readUsers ?: throw Util.missingProperty("readUsers", "read", reader),
          frameMap = frameMap,
          recommendRank = recommendRank,
          isPublished = isPublished,
          filePath = filePath,
          showRunAnimation = showRunAnimation
      )
    }
    // Let the synthetic defaults constructor fill in the missing parameters.
    val localConstructor: Constructor<VideoSummary> = constructorRef
        ?: VideoSummary::class.java.getDeclaredConstructor(String::class.java, String::class.java,
            String::class.java, Long::class.javaPrimitiveType, VideoSummary.Date::class.java,
            Boolean::class.javaPrimitiveType, VideoSummary.File::class.java,
            VideoSummary.File::class.java, List::class.java, String::class.java,
            Int::class.javaObjectType, Boolean::class.javaObjectType, String::class.java,
            Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
    // The looked-up parameter types must match VideoSummary's constructor in order, plus an Int
    // mask and the marker, or the lookup throws NoSuchMethodException. A set mask bit makes the
    // constructor ignore the passed value and use the default, and the trailing null fills the
    // marker slot. For example, if only showRunAnimation is absent, mask is -16073 + 0x2000 =
    // -7881, and showRunAnimation gets its declared default.
    return localConstructor.newInstance(
        objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
        updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
        cameraId ?: throw Util.missingProperty("cameraId", "camera_id", reader),
        startTimestamp,
        expiredAt ?: throw Util.missingProperty("expiredAt", "expiredAt", reader),
        deleted ?: throw Util.missingProperty("deleted", "delete_flag", reader),
        previewFile,
        videoFile,
        readUsers ?: throw Util.missingProperty("readUsers", "read", reader),
        frameMap,
        recommendRank,
        isPublished,
        filePath,
        showRunAnimation,
        mask,
        null
    )
  }

  /**
   * Each property is written under the same JSON name that fromJson matches, in options order, so
   * the output can be read back by fromJson.
   */
  override fun toJson(writer: JsonWriter, value_: VideoSummary?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("objectId")
    stringAdapter.toJson(writer, value_.objectId)
    writer.name("updatedAt")
    stringAdapter.toJson(writer, value_.updatedAt)
    writer.name("camera_id")
    stringAdapter.toJson(writer, value_.cameraId)
    writer.name("start_time_stamp")
    longAdapter.toJson(writer, value_.startTimestamp)
    writer.name("expiredAt")
    dateAdapter.toJson(writer, value_.expiredAt)
    writer.name("delete_flag")
    booleanAdapter.toJson(writer, value_.deleted)
    writer.name("preview_file")
    // Null values of the nullable properties go through these adapters, and the writer's
    // serializeNulls setting decides whether the name and null are emitted.
    nullableFileAdapter.toJson(writer, value_.previewFile)
    writer.name("lapse_video")
    nullableFileAdapter.toJson(writer, value_.videoFile)
    writer.name("read")
    listOfStringAdapter.toJson(writer, value_.readUsers)
    writer.name("frame_map")
    nullableStringAdapter.toJson(writer, value_.frameMap)
    writer.name("recommend_rank")
    nullableIntAdapter.toJson(writer, value_.recommendRank)
    writer.name("published")
    nullableBooleanAdapter.toJson(writer, value_.isPublished)
    writer.name("filePath")
    nullableStringAdapter.toJson(writer, value_.filePath)
    writer.name("showRunAnimation")
    booleanAdapter.toJson(writer, value_.showRunAnimation)
    writer.endObject()
  }
}
