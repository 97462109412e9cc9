/*
 * Converts TaggingTaskReport.Result to and from a four-key JSON object. fromJson collects keys in
 * any order, skips unknown ones and builds Result only after the object closes, so all four keys
 * must be present and non-null. toJson writes them back in a fixed order. The JSON key mediaUrl
 * holds thumbnailImageUrl, and tagName holds tagNameList, which is an array of strings rather than
 * a single string.
 */
package com.teltavio.lollipop.data.misc

import com.teltavio.lollipop.data.misc.TaggingTaskReport.Result
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class TaggingTaskReport_ResultJsonAdapter(moshi: Moshi) : JsonAdapter<Result>() {

    /**
     * A key's position here is the index returned by selectName, so it must match the branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
                "storyId",
                "mediaId",
                "mediaUrl",
                "tagName")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "storyId")

    /**
     * Reads and writes a JSON array whose elements go through Moshi's String adapter.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java, String::class.java),
                    emptySet(), "tagNameList")

    override fun fromJson(reader: JsonReader): Result {
        reader.beginObject()
        var storyId: String? = null
        var mediaId: String? = null
        var thumbnailImageUrl: String? = null
        var tagNameList: List<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognised keys are skipped with their values instead of failing.
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key overwrites the earlier value; an explicit null throws
                // immediately.
                0 -> storyId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("storyId", "storyId", reader)
                1 -> mediaId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("mediaId", "mediaId", reader)
                // mediaUrl is stored as thumbnailImageUrl.
                2 -> thumbnailImageUrl = stringAdapter.fromJson(reader) ?: throw unexpectedNull("thumbnailImageUrl", "mediaUrl", reader)
                // tagName must be a JSON array; a plain string here makes the list adapter fail.
                3 -> tagNameList = listOfStringAdapter.fromJson(reader) ?: throw unexpectedNull("tagNameList", "tagName", reader)
            }
        }
        reader.endObject()
        // Absent keys are checked in constructor order, so an empty object reports storyId first.
        return Result(
                storyId = storyId ?: throw missingProperty("storyId", "storyId", reader),
                mediaId = mediaId ?: throw missingProperty("mediaId", "mediaId", reader),
                thumbnailImageUrl = thumbnailImageUrl ?: throw missingProperty("thumbnailImageUrl", "mediaUrl", reader),
                tagNameList = tagNameList ?: throw missingProperty("tagNameList", "tagName", reader))
    }

    override fun toJson(writer: JsonWriter, result: Result?) {
        // A null Result is not written; wrap the adapter with nullSafe() when null output is
        // needed.
        result ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("storyId")
        stringAdapter.toJson(writer, result.storyId)
        writer.name("mediaId")
        stringAdapter.toJson(writer, result.mediaId)
        writer.name("mediaUrl")
        stringAdapter.toJson(writer, result.thumbnailImageUrl)
        writer.name("tagName")
        listOfStringAdapter.toJson(writer, result.tagNameList)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(TaggingTaskReport.Result)"
    }
}
