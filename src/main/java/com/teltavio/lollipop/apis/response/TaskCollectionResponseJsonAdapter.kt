/*
 * Reads and writes TaskCollectionResponse with Moshi, passing the results array to the adapter
 * Moshi supplies for List of Result. fromJson records in a bit mask whether results was seen. If
 * it was, fromJson calls the primary constructor; if not, it reflectively calls the constructor
 * that takes the mask and lets Kotlin supply the empty-list default.
 */
package com.teltavio.lollipop.apis.response

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TaskCollectionResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TaskCollectionResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("results")

  private val resultsAdapter: JsonAdapter<List<TaskCollectionResponse.Result>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      TaskCollectionResponse.Result::class.java), emptySet(), "results")

  @Volatile
  private var constructorRef: Constructor<TaskCollectionResponse>? = null

  override fun fromJson(reader: JsonReader): TaskCollectionResponse {
    // All bits start set. Bit 0 is cleared once results is read, so a mask still equal to -1 means
    // results must come from its default.
    var mask0 = -1
    var results: List<TaskCollectionResponse.Result>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          results = resultsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("results",
              "results", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"results":[...]} leaves 0xfffffffe and takes this branch, while {} leaves -1 and
    // falls to the reflective path, which yields an empty results list.
    return if (mask0 == 0xfffffffe.toInt()) {
      TaskCollectionResponse(
          results = results!!
      )
    } else {
      // The default-argument constructor is looked up once and kept in constructorRef. @Volatile
      // makes the stored reference visible to other threads.
      val localConstructor: Constructor<TaskCollectionResponse> = this.constructorRef ?:
          TaskCollectionResponse::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      localConstructor.newInstance(
          results,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: TaskCollectionResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    resultsAdapter.toJson(writer, value.results)
    writer.endObject()
  }

  override fun toString(): String = buildString(45) { append("GeneratedJsonAdapter(").append("TaskCollectionResponse").append(')') }
}
