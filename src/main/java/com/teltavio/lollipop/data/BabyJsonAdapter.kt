/*
 * Converts between JSON objects and Baby values for Moshi, using the keys listed in options for
 * both reading and writing. fromJson collects each field into a local and records in a bit mask
 * which defaulted constructor parameters it has seen. When all of them are present it calls the
 * Baby constructor directly. Otherwise it calls Kotlin's defaults constructor, found by reflection
 * and cached in constructorRef. aiAlbumCreationTime goes to neither constructor and is assigned on
 * the built object afterwards. The picture field uses the adapter for the nested
 * Baby.BabyPictureFile, not the top-level BabyPictureFile class.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class BabyJsonAdapter(moshi: Moshi) : JsonAdapter<Baby>() {
  /**
   * The key order must match the when branches in fromJson, because selectName returns a key's
   * index in this list: objectId is 0 and ai_album_created_at is 10. Reordering one without the
   * other puts values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("objectId", "createdAt",
      "updatedAt", "owner_ids", "baby_name", "baby_birthday", "due_day", "baby_gender",
      "baby_picture_file", "camera_id", "ai_album_created_at")

  /**
   * A single String adapter serves every string field; the last argument is only the property name
   * Moshi uses in its messages.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "objectId")

  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(
      Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "ownerObjectIdList")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "babyGender")

  private val nullableBabyPictureFileAdapter: JsonAdapter<Baby.BabyPictureFile?> =
      moshi.adapter(Baby.BabyPictureFile::class.java, emptySet(), "babyPictureFile")

  @Volatile
  private var constructorRef: Constructor<Baby>? = null

  override fun fromJson(reader: JsonReader): Baby {
    var objectId: String? = null
    var createdAt: String? = null
    var updatedAt: String? = null
    var ownerObjectIdList: List<String>? = null
    var babyName: String? = null
    var babyBirthday: String? = null
    var babyDueDay: String? = null
    // Starts at 0 rather than null because the reflective path passes it to a primitive int
    // parameter, where null cannot be unboxed. When baby_gender is absent its mask bit stays set,
    // so the constructor uses its own default instead of this 0.
    var babyGender: Int? = 0
    var babyPictureFile: Baby.BabyPictureFile? = null
    var cameraId: String? = null
    var aiAlbumCreationTime: String? = null
    // All bits start set, and each defaulted parameter that is read clears its own bit: babyName
    // 0x10, babyBirthday 0x20, babyDueDay 0x40, babyGender 0x80, cameraId 0x200. A bit that is
    // still set tells the defaults constructor to use that parameter's default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys are skipped together with their values, so extra fields do not make
          // parsing fail.
          reader.skipName()
          reader.skipValue()
        }
        // Required fields throw here on an explicit JSON null, and throw later, when the object is
        // built, if the key never appears.
        0 -> objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId", "objectId",
            reader)
        1 -> createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt", "createdAt",
            reader)
        2 -> updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt", "updatedAt",
            reader)
        3 -> ownerObjectIdList = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "ownerObjectIdList", "owner_ids", reader)
        4 -> {
          babyName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("babyName", "baby_name", reader)
          mask0 = mask0 and 0x10.inv()
        }
        5 -> {
          babyBirthday = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("babyBirthday",
              "baby_birthday", reader)
          mask0 = mask0 and 0x20.inv()
        }
        6 -> {
          babyDueDay = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("babyDueDay", "due_day",
              reader)
          mask0 = mask0 and 0x40.inv()
        }
        7 -> {
          babyGender = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("babyGender", "baby_gender",
              reader)
          mask0 = mask0 and 0x80.inv()
        }
        // Nullable: a JSON null or a missing key leaves this null, with no error and no mask bit.
        8 -> babyPictureFile = nullableBabyPictureFileAdapter.fromJson(reader)
        9 -> {
          cameraId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cameraId", "camera_id", reader)
          mask0 = mask0 and 0x200.inv()
        }
        // nullSafe turns a JSON null into null instead of an error. This value bypasses both
        // constructors and is set on the result at the end.
        10 -> aiAlbumCreationTime = stringAdapter.nullSafe().fromJson(reader)
      }
    }
    reader.endObject()
    // Bits outside the five tracked ones never change, so this equals 0xfffffd0f exactly when all
    // five have been cleared. Example: with only baby_gender missing, mask0 is 0xfffffd8f, so the
    // reflective branch runs with bit 0x80 still set.
    return (if (mask0 == 0xfffffd0f.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      Baby(
          objectId = objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
          createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
          updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
          ownerObjectIdList = ownerObjectIdList ?: throw Util.missingProperty("ownerObjectIdList", "owner_ids",
              reader),
          babyName = babyName as String,
          babyBirthday = babyBirthday as String,
          babyDueDay = babyDueDay as String,
          babyGender = babyGender as Int,
          babyPictureFile = babyPictureFile,
          cameraId = cameraId as String)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          Baby::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, List::class.java, String::class.java, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Baby.BabyPictureFile::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      // Arguments follow the declared parameter order, then mask0 for the default bits, then null
      // for the trailing marker parameter. Nulls passed for absent defaulted fields are replaced
      // by the constructor's defaults, while absent required fields throw before the call.
      localConstructor.newInstance(
          objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
          createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
          updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
          ownerObjectIdList ?: throw Util.missingProperty("ownerObjectIdList", "owner_ids", reader),
          babyName,
          babyBirthday,
          babyDueDay,
          babyGender,
          babyPictureFile,
          cameraId,
          mask0,
          null
          )
    }).also { it.aiAlbumCreationTime = aiAlbumCreationTime }
  }

  /**
   * Writes every key in a fixed order, using the same names fromJson reads. A null Baby is
   * rejected, so callers with nullable values wrap the adapter in nullSafe.
   */
  override fun toJson(writer: JsonWriter, value: Baby?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("objectId")
    stringAdapter.toJson(writer, value.objectId)
    writer.name("createdAt")
    stringAdapter.toJson(writer, value.createdAt)
    writer.name("updatedAt")
    stringAdapter.toJson(writer, value.updatedAt)
    writer.name("owner_ids")
    listOfStringAdapter.toJson(writer, value.ownerObjectIdList)
    writer.name("baby_name")
    stringAdapter.toJson(writer, value.babyName)
    writer.name("baby_birthday")
    stringAdapter.toJson(writer, value.babyBirthday)
    writer.name("due_day")
    stringAdapter.toJson(writer, value.babyDueDay)
    writer.name("baby_gender")
    intAdapter.toJson(writer, value.babyGender)
    writer.name("baby_picture_file")
    nullableBabyPictureFileAdapter.toJson(writer, value.babyPictureFile)
    writer.name("camera_id")
    stringAdapter.toJson(writer, value.cameraId)
    writer.name("ai_album_created_at")
    // This field alone is written through nullSafe, since the property may hold null.
    stringAdapter.nullSafe().toJson(writer, value.aiAlbumCreationTime)
    writer.endObject()
  }

  /**
   * A label naming the adapted type, shown when the adapter is printed.
   */
  override fun toString(): String = buildString(24) {
    append("GeneratedJsonAdapter(").append("Baby").append(')')
  }
}
