/*
 * Converts TaggingTaskReport.Params to and from a JSON object through Moshi. fromJson reads keys
 * in any order into nullable locals and builds Params only after the closing brace, so all eight
 * keys must be present and non-null. toJson writes the same eight keys in a fixed order, so its
 * output reads back through fromJson. Several JSON keys differ from the property names: imageAll
 * holds imageTotalCount, imageSkipped, imageFailed and imageFinished hold the matching *Count
 * properties, and results holds resultList, whose elements use the Result adapter that the Moshi
 * instance provides.
 */
package com.teltavio.lollipop.data.misc

import com.teltavio.lollipop.data.misc.TaggingTaskReport.Params
import com.teltavio.lollipop.data.misc.TaggingTaskReport.Result
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class TaggingTaskReport_ParamsJsonAdapter(moshi: Moshi) : JsonAdapter<Params>() {

    /**
     * selectName returns a key's position in this list, so the order here must match the numbered
     * branches in fromJson. A new key needs a branch with the next index.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
                "installationId",
                "albumId",
                "taskId",
                "imageAll",
                "imageSkipped",
                "imageFailed",
                "imageFinished",
                "results")

    /**
     * One String adapter serves installationId, albumId and taskId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "installationId")

    /**
     * Primitive int adapter shared by the four counters; a JSON null for any of them is rejected
     * in fromJson rather than defaulted to 0.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "imageTotalCount")

    /**
     * Reads and writes a JSON array; each element goes through the adapter that Moshi supplies for
     * Result.
     */
    private val listOfResultAdapter: JsonAdapter<List<Result>> =
            moshi.adapter(Types.newParameterizedType(MutableList::class.java, Result::class.java),
                    emptySet(), "resultList")

    override fun fromJson(reader: JsonReader): Params {
        reader.beginObject()
        var installationId: String? = null
        var albumId: String? = null
        var taskId: String? = null
        var imageTotalCount: Int? = null
        var imageSkippedCount: Int? = null
        var imageFailedCount: Int? = null
        var imageFinishedCount: Int? = null
        var resultList: List<Result>? = null
        // Keys are handled one at a time, so a repeated key overwrites the earlier value and the
        // last one wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed with their values, so extra server fields do not
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null throws at once; an absent key is only caught after the
                    // loop.
                    installationId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("installationId", "installationId", reader)
                }
                1 -> {
                    albumId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("albumId", "albumId", reader)
                }
                2 -> {
                    taskId = stringAdapter.fromJson(reader) ?: throw unexpectedNull("taskId", "taskId", reader)
                }
                3 -> {
                    // The JSON key imageAll fills imageTotalCount, and both names appear in the
                    // error.
                    imageTotalCount = intAdapter.fromJson(reader) ?: throw unexpectedNull("imageTotalCount", "imageAll", reader)
                }
                4 -> {
                    imageSkippedCount = intAdapter.fromJson(reader) ?: throw unexpectedNull("imageSkippedCount", "imageSkipped", reader)
                }
                5 -> {
                    imageFailedCount = intAdapter.fromJson(reader) ?: throw unexpectedNull("imageFailedCount", "imageFailed", reader)
                }
                6 -> {
                    imageFinishedCount = intAdapter.fromJson(reader) ?: throw unexpectedNull("imageFinishedCount", "imageFinished", reader)
                }
                // The JSON key results fills resultList; a null array is rejected, while an empty
                // array is accepted.
                7 -> resultList = listOfResultAdapter.fromJson(reader) ?: throw unexpectedNull("resultList", "results", reader)
            }
        }
        // Closes the object before validation, so missingProperty reports a reader positioned
        // after the object.
        reader.endObject()
        // Absent keys are checked in constructor order, so only the first is reported: an object
        // holding only installationId fails on albumId.
        return Params(
                installationId = installationId ?: throw missingProperty("installationId", "installationId", reader),
                albumId = albumId ?: throw missingProperty("albumId", "albumId", reader),
                taskId = taskId ?: throw missingProperty("taskId", "taskId", reader),
                imageTotalCount = imageTotalCount ?: throw missingProperty("imageTotalCount", "imageAll", reader),
                imageSkippedCount = imageSkippedCount ?: throw missingProperty("imageSkippedCount", "imageSkipped", reader),
                imageFailedCount = imageFailedCount ?: throw missingProperty("imageFailedCount", "imageFailed", reader),
                imageFinishedCount = imageFinishedCount ?: throw missingProperty("imageFinishedCount", "imageFinished", reader),
                resultList = resultList ?: throw missingProperty("resultList", "results", reader))
    }

    override fun toJson(writer: JsonWriter, params: Params?) {
        // A null Params is not written; callers that need null output must wrap this adapter with
        // nullSafe().
        params ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Keys are written under their JSON names, not the property names, mirroring the mapping
        // used in fromJson.
        writer.beginObject()
        writer.name("installationId")
        stringAdapter.toJson(writer, params.installationId)
        writer.name("albumId")
        stringAdapter.toJson(writer, params.albumId)
        writer.name("taskId")
        stringAdapter.toJson(writer, params.taskId)
        writer.name("imageAll")
        intAdapter.toJson(writer, params.imageTotalCount)
        writer.name("imageSkipped")
        intAdapter.toJson(writer, params.imageSkippedCount)
        writer.name("imageFailed")
        intAdapter.toJson(writer, params.imageFailedCount)
        writer.name("imageFinished")
        intAdapter.toJson(writer, params.imageFinishedCount)
        writer.name("results")
        listOfResultAdapter.toJson(writer, params.resultList)
        writer.endObject()
    }

    /**
     * Returns a fixed label naming the adapted type, useful only for debugging.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(TaggingTaskReport.Params)"
    }
}
