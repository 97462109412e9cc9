/*
 * Converts between JSON objects and ParsePrimaryInstallation values with Moshi. fromJson reads the
 * object's keys one at a time, matches each against a fixed name table and decodes its value with
 * one of four shared value adapters. It then builds the object either with the full constructor
 * or, when some keys were absent, with the Kotlin defaults constructor, which it finds by
 * reflection and caches. toJson writes every property back under the same JSON names in a fixed
 * order. The name table, the when branches, the mask bits and the constructor parameter list all
 * follow one order, so adding or moving a property means changing all four together.
 */
package com.teltavio.lollipop.data

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * Holds one Moshi adapter per value type, reused across every property of that type, plus a lazily
 * found constructor shared by all fromJson calls on this instance.
 */
class ParsePrimaryInstallationJsonAdapter(moshi: Moshi) : JsonAdapter<ParsePrimaryInstallation>() {
    /**
     * The position of each name is the index selectName returns and the when branches in fromJson
     * use. Three JSON names differ from the property names: user_id fills userId, os_version fills
     * osVersion and launch fills appLaunchTime.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("objectId", "user_id", "installationId", "channels", "deviceType", "disturbFrom", "disturbTo", "fromGreaterThanTo", "snoozeEnd", "appVersion", "model", "appName", "os_version", "timeZone", "appIdentifier", "localeIdentifier", "deviceToken", "pushType", "createdAt", "updatedAt", "launch")

    /**
     * Shared by all fifteen String properties, not only objectId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "objectId")

    /**
     * Used only for channels, decoded as a JSON array of strings.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "channels")

    /**
     * Shared by the four Long properties: disturbFrom, disturbTo, snoozeEnd and appLaunchTime.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "disturbFrom")

    /**
     * Used only for fromGreaterThanTo.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "fromGreaterThanTo")

    @Volatile
    private var constructorRef: Constructor<ParsePrimaryInstallation>? = null

    /**
     * Label for logs and debugging that names the target type.
     */
    override fun toString(): String =
        "GeneratedJsonAdapter(ParsePrimaryInstallation)"

    /**
     * Reads one JSON object and returns a ParsePrimaryInstallation. A null JSON value for any
     * known key throws an exception naming both the property and the JSON key.
     */
    override fun fromJson(reader: JsonReader): ParsePrimaryInstallation {
        var objectId: String? = null
        var userId: String? = null
        var installationId: String? = null
        var channels: List<String>? = null
        var deviceType: String? = null
        // The Long and Boolean locals start at 0L or false rather than null because the defaults
        // constructor takes primitive long and boolean parameters, which cannot receive null. When
        // a key's mask bit stays set, the constructor ignores this placeholder.
        var disturbFrom: Long? = 0L
        var disturbTo: Long? = 0L
        var fromGreaterThanTo: Boolean? = false
        var snoozeEnd: Long? = 0L
        var appVersion: String? = null
        var model: String? = null
        var appName: String? = null
        var osVersion: String? = null
        var timeZone: String? = null
        var appIdentifier: String? = null
        var localeIdentifier: String? = null
        var deviceToken: String? = null
        var pushType: String? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        var appLaunchTime: Long? = 0L
        // Bit i stands for option i and starts at 1, meaning use the default; each branch clears
        // its own bit after reading. All 32 bits start set, but only the low 21 are used.
        var mask0 = -1
        // Throws if the next token is not an object, so an array or scalar fails before any field
        // is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns -1 for a name that is not in options.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are discarded, so extra server fields do not
                    // break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A repeated key overwrites the earlier value; its bit is already clear, so
                    // the mask is unaffected.
                    objectId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("objectId", "objectId", reader)
                    // 0xfffffffe clears bit 0. For example, reading only objectId and channels
                    // leaves the mask at 0xfffffff6.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "user_id", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    installationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("installationId",
                        "installationId", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    channels = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channels",
                        "channels", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    deviceType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceType",
                        "deviceType", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    disturbFrom = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("disturbFrom",
                        "disturbFrom", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    disturbTo = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("disturbTo",
                        "disturbTo", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    fromGreaterThanTo = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fromGreaterThanTo",
                        "fromGreaterThanTo", reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    snoozeEnd = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("snoozeEnd",
                        "snoozeEnd", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    appVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appVersion",
                        "appVersion", reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    model = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("model", "model",
                        reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    appName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appName",
                        "appName", reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    osVersion = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("osVersion",
                        "os_version", reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    timeZone = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeZone",
                        "timeZone", reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    appIdentifier = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appIdentifier", "appIdentifier", reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    localeIdentifier = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("localeIdentifier", "localeIdentifier", reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    deviceToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceToken", "deviceToken", reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    pushType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pushType", "pushType", reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt", "createdAt", reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    // appLaunchTime is read from the JSON key launch; bit 20 is the highest bit in
                    // use.
                    appLaunchTime = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("appLaunchTime", "launch", reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
            }
        }
        reader.endObject()
        // Every field present: call the constructor directly; otherwise use the synthetic defaults constructor with the mask.
        return if (mask0 == 0xffe00000.toInt()) {
            // Reached only when bits 0 to 20 are all clear (0xffe00000). Every variable was then
            // assigned from a non-null read, so none of the !! can throw.
            ParsePrimaryInstallation(objectId!!, userId!!, installationId!!, channels!!, deviceType!!, disturbFrom!!, disturbTo!!, fromGreaterThanTo!!, snoozeEnd!!, appVersion!!, model!!, appName!!, osVersion!!, timeZone!!, appIdentifier!!, localeIdentifier!!, deviceToken!!, pushType!!, createdAt!!, updatedAt!!, appLaunchTime!!,)
        } else {
            // The parameter types mirror the primary constructor, followed by the Int mask and the
            // DefaultConstructorMarker that Kotlin appends to the defaults constructor. In
            // newInstance, set mask bits select which arguments are replaced by defaults, and the
            // trailing null fills the marker slot. For example, an object with every key except
            // launch leaves the mask at 0xfff00000, so only appLaunchTime takes its default.
            @Suppress("UNCHECKED_CAST")
            (this.constructorRef ?: ParsePrimaryInstallation::class.java.getDeclaredConstructor((java.lang.String::class.java as java.lang.Class<*>), (java.lang.String::class.java as java.lang.Class<*>), (java.lang.String::class.java as java.lang.Class<*>), (java.util.List::class.java as java.lang.Class<*>), (java.lang.String::class.java as java.lang.Class<*>), java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Boolean.TYPE, java.lang.Long.TYPE, (java.lang.String::class.java as java.lang.Class<*>), (java.lang.String::class.java as java.lang.Class<*>), (java.lang.String::class.java as java.lang.Class<*>), (java.lang.String::class.java as java.lang.Class<*>), (java.lang.String::class.java as java.lang.Class<*>), (java.lang.String::class.java as java.lang.Class<*>), (java.lang.String::class.java as java.lang.Class<*>), (java.lang.String::class.java as java.lang.Class<*>), (java.lang.String::class.java as java.lang.Class<*>), (java.lang.String::class.java as java.lang.Class<*>), (java.lang.String::class.java as java.lang.Class<*>), java.lang.Long.TYPE, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }).newInstance(objectId, userId, installationId, channels, deviceType, disturbFrom, disturbTo, fromGreaterThanTo, snoozeEnd, appVersion, model, appName, osVersion, timeZone, appIdentifier, localeIdentifier, deviceToken, pushType, createdAt, updatedAt, appLaunchTime, mask0, null,)
        }
    }

    /**
     * Always writes all 21 keys, in the order of options and under their JSON names rather than
     * the property names. A null top-level value throws, so callers that need to write null must
     * wrap the adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: ParsePrimaryInstallation?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.userId)
        writer.name("installationId")
        stringAdapter.toJson(writer, value.installationId)
        writer.name("channels")
        // The list goes out as a JSON array, with each element written by Moshi's String adapter.
        listOfStringAdapter.toJson(writer, value.channels)
        writer.name("deviceType")
        stringAdapter.toJson(writer, value.deviceType)
        writer.name("disturbFrom")
        longAdapter.toJson(writer, value.disturbFrom)
        writer.name("disturbTo")
        longAdapter.toJson(writer, value.disturbTo)
        writer.name("fromGreaterThanTo")
        booleanAdapter.toJson(writer, value.fromGreaterThanTo)
        writer.name("snoozeEnd")
        longAdapter.toJson(writer, value.snoozeEnd)
        writer.name("appVersion")
        stringAdapter.toJson(writer, value.appVersion)
        writer.name("model")
        stringAdapter.toJson(writer, value.model)
        writer.name("appName")
        stringAdapter.toJson(writer, value.appName)
        writer.name("os_version")
        stringAdapter.toJson(writer, value.osVersion)
        writer.name("timeZone")
        stringAdapter.toJson(writer, value.timeZone)
        writer.name("appIdentifier")
        stringAdapter.toJson(writer, value.appIdentifier)
        writer.name("localeIdentifier")
        stringAdapter.toJson(writer, value.localeIdentifier)
        writer.name("deviceToken")
        stringAdapter.toJson(writer, value.deviceToken)
        writer.name("pushType")
        stringAdapter.toJson(writer, value.pushType)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value.createdAt)
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value.updatedAt)
        // Written under launch to match the key that fromJson reads into appLaunchTime.
        writer.name("launch")
        longAdapter.toJson(writer, value.appLaunchTime)
        writer.endObject()
    }
}
