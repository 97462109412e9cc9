/*
 * Converts between JSON objects and Camera values for Moshi. Reading walks the object once,
 * matches each key against a fixed name table by index, stores the value in a local, and records
 * in a bit mask which of the eight parameters with defaults were seen. Once the object closes, it
 * either calls the primary constructor or, when some defaulted field was absent, a reflected
 * synthetic constructor that takes the mask. Writing emits all twenty-two keys in table order.
 * Nested values go through per-type adapters fetched from Moshi when this adapter is built, and
 * the reflected constructor is looked up once and then cached.
 */
package com.teltavio.lollipop.data

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/** Generated JSON adapter for [Camera] **/
class CameraJsonAdapter(moshi: Moshi) : JsonAdapter<Camera>() {
    /**
     * The position of each name here is what selectName returns, so this order must stay in step
     * with the when branches in fromJson. JSON keys differ from the Kotlin names in several
     * places: index 2 "internal_live_url" fills internalLiveIp, index 16 "admins" fills
     * administratorUserList, and index 21 "LOLDIARY" fills firmwareUpdateAction.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "objectId",
            "user_id",
            "internal_live_url",
            "name",
            "timezone",
            "preview_file",
            "bluetooth_name",
            "signaling_host",
            "sensor",
            "sensorMac",
            "createdAt",
            "updatedAt",
            "hash_mac",
            "model",
            "setup_status",
            "camera_status",
            "admins",
            "savePlans",
            "savePlansV2",
            "sceneClassificationPointer",
            "clearHistoryAt",
            "LOLDIARY")

    /**
     * One String adapter serves all fourteen String fields, for both reading and writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, kotlin.collections.emptySet(),
            "objectId")
    /**
     * Adapters for the nested Camera types are resolved once, at construction. Moshi.adapter
     * throws when it cannot supply one, so a missing adapter makes building this adapter fail
     * rather than the first read.
     */
    private val previewFileAdapter: JsonAdapter<Camera.PreviewFile> = moshi.adapter(Camera.PreviewFile::class.java,
            kotlin.collections.emptySet(), "previewFile")
    private val setupStatusAdapter: JsonAdapter<Camera.SetupStatus> = moshi.adapter(Camera.SetupStatus::class.java,
            kotlin.collections.emptySet(), "setupStatus")
    private val cameraStatusAdapter: JsonAdapter<Camera.CameraStatus> = moshi.adapter(Camera.CameraStatus::class.java,
            kotlin.collections.emptySet(), "cameraStatus")
    /**
     * Types.newParameterizedType keeps the String element type, so Moshi resolves an adapter for
     * List<String> and not for a raw List.
     */
    private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java
            , String::class.java), kotlin.collections.emptySet(), "administratorUserList")
    private val savePlansAdapter: JsonAdapter<Camera.SavePlans> = moshi.adapter(Camera.SavePlans::class.java,
            kotlin.collections.emptySet(), "savePlans")
    private val savePlansV2Adapter: JsonAdapter<Camera.SavePlansV2> = moshi.adapter(Camera.SavePlansV2::class.java,
            kotlin.collections.emptySet(), "savePlansV2")
    private val sceneClassificationPointerAdapter: JsonAdapter<Camera.SceneClassificationPointer> =
            moshi.adapter(Camera.SceneClassificationPointer::class.java, kotlin.collections.emptySet(),
                    "sceneClassificationPointer")
    private val firmwareUpdateActionAdapter: JsonAdapter<Camera.FirmwareUpdateAction> =
            moshi.adapter(Camera.FirmwareUpdateAction::class.java, kotlin.collections.emptySet(),
                    "firmwareUpdateAction")

    @Volatile
    private var constructorRef: Constructor<Camera>? = null

    /**
     * A key whose JSON value is null throws unexpectedNull at once, even for a field that has a
     * default, so an explicit null is not treated as absent. A required key that never appears
     * throws missingProperty only after the whole object has been consumed.
     */
    override fun fromJson(reader: JsonReader): Camera {
        // beginObject throws if the next token is not an object, so a JSON array, string or null
        // at this position fails before any field is read.
        reader.beginObject()
        // Each parameter with a default value clears its bit here once it has been read
        var mask0 = -1
        // Every local starts as null, so after the loop a null means the key never appeared. For
        // the eight defaulted fields, the mask carries that same fact to the constructor.
        var objectId: String? = null
        var userObjectId: String? = null
        var internalLiveIp: String? = null
        var name: String? = null
        var timezone: String? = null
        var previewFile: Camera.PreviewFile? = null
        var bluetoothName: String? = null
        var signalingHost: String? = null
        var sensor: String? = null
        var sensorMac: String? = null
        var createdAt: String? = null
        var updatedAt: String? = null
        var hashMac: String? = null
        var modelName: String? = null
        var setupStatus: Camera.SetupStatus? = null
        var cameraStatus: Camera.CameraStatus? = null
        var administratorUserList: List<String>? = null
        var savePlans: Camera.SavePlans? = null
        var savePlansV2: Camera.SavePlansV2? = null
        var sceneClassificationPointer: Camera.SceneClassificationPointer? = null
        var clearHistoryAt: String? = null
        var firmwareUpdateAction: Camera.FirmwareUpdateAction? = null
        // Keys are handled in whatever order they arrive. A repeated key overwrites the earlier
        // value and clears the same bit again, so the last occurrence wins.
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name not in the table.
            when (reader.selectName(options)) {
                // Each required String field follows the same pattern: a JSON null fails
                // immediately with an error naming the Kotlin property first and then the JSON
                // key.
                0 -> objectId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("objectId", "objectId", reader)
                1 -> userObjectId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("userObjectId", "user_id", reader)
                2 -> internalLiveIp = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("internalLiveIp", "internal_live_url", reader)
                3 -> name = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("name", "name", reader)
                4 -> {
                    timezone = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("timezone", "timezone", reader)
                    // Bit 4 marks timezone. Starting from -1 (all bits set), reading only timezone
                    // would leave mask0 at -17.
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> previewFile = previewFileAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("previewFile", "preview_file", reader)
                6 -> bluetoothName = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("bluetoothName", "bluetooth_name", reader)
                7 -> signalingHost = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("signalingHost", "signaling_host", reader)
                8 -> sensor = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("sensor", "sensor", reader)
                9 -> sensorMac = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("sensorMac", "sensorMac", reader)
                10 -> createdAt = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("createdAt", "createdAt", reader)
                11 -> updatedAt = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
                12 -> hashMac = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("hashMac", "hash_mac", reader)
                13 -> modelName = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("modelName", "model", reader)
                14 -> {
                    setupStatus = setupStatusAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("setupStatus", "setup_status", reader)
                    // Bits 14 through 19 and bit 21 mark the other defaulted fields; each bit
                    // number equals the field's index in options.
                    mask0 = mask0 and (1 shl 14).inv()
                }
                15 -> {
                    cameraStatus = cameraStatusAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("cameraStatus", "camera_status", reader)
                    mask0 = mask0 and (1 shl 15).inv()
                }
                16 -> {
                    administratorUserList = listOfStringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("administratorUserList", "admins", reader)
                    mask0 = mask0 and (1 shl 16).inv()
                }
                17 -> {
                    savePlans = savePlansAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("savePlans", "savePlans", reader)
                    mask0 = mask0 and (1 shl 17).inv()
                }
                18 -> {
                    savePlansV2 = savePlansV2Adapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("savePlansV2", "savePlansV2", reader)
                    mask0 = mask0 and (1 shl 18).inv()
                }
                19 -> {
                    sceneClassificationPointer = sceneClassificationPointerAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("sceneClassificationPointer", "sceneClassificationPointer", reader)
                    mask0 = mask0 and (1 shl 19).inv()
                }
                // clearHistoryAt clears no bit because it has no default, so its absence is
                // reported as a missing property after the loop, like the other required fields.
                20 -> clearHistoryAt = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("clearHistoryAt", "clearHistoryAt", reader)
                21 -> {
                    firmwareUpdateAction = firmwareUpdateActionAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("firmwareUpdateAction", "LOLDIARY", reader)
                    mask0 = mask0 and (1 shl 21).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including any nested objects or arrays,
                    // which leaves the reader at the next name or at the object's end.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before any missing-field check, so a failure is raised only after
        // every key has been read.
        reader.endObject()
        // -3129361 is -1 with bits 4, 14 through 19 and 21 cleared: 16 + 16384 + 32768 + 65536 +
        // 131072 + 262144 + 524288 + 2097152 = 3129360, and the inverse of 3129360 is -3129361.
        // Equality means every defaulted field was read, so the as casts below cannot meet a null.
        // If only timezone is missing, mask0 is -3129345 and the reflected path is taken instead.
        if (mask0 == -3129361) {
            // Every parameter with a default value was read, so the primary constructor is called directly
            return Camera(
                    objectId = objectId ?:
                            throw Util.missingProperty("objectId", "objectId", reader),
                    userObjectId = userObjectId ?:
                            throw Util.missingProperty("userObjectId", "user_id", reader),
                    internalLiveIp = internalLiveIp ?:
                            throw Util.missingProperty("internalLiveIp", "internal_live_url", reader),
                    name = name ?:
                            throw Util.missingProperty("name", "name", reader),
                    timezone = timezone as String,
                    previewFile = previewFile ?:
                            throw Util.missingProperty("previewFile", "preview_file", reader),
                    bluetoothName = bluetoothName ?:
                            throw Util.missingProperty("bluetoothName", "bluetooth_name", reader),
                    signalingHost = signalingHost ?:
                            throw Util.missingProperty("signalingHost", "signaling_host", reader),
                    sensor = sensor ?:
                            throw Util.missingProperty("sensor", "sensor", reader),
                    sensorMac = sensorMac ?:
                            throw Util.missingProperty("sensorMac", "sensorMac", reader),
                    createdAt = createdAt ?:
                            throw Util.missingProperty("createdAt", "createdAt", reader),
                    updatedAt = updatedAt ?:
                            throw Util.missingProperty("updatedAt", "updatedAt", reader),
                    hashMac = hashMac ?:
                            throw Util.missingProperty("hashMac", "hash_mac", reader),
                    modelName = modelName ?:
                            throw Util.missingProperty("modelName", "model", reader),
                    setupStatus = setupStatus as Camera.SetupStatus,
                    cameraStatus = cameraStatus as Camera.CameraStatus,
                    administratorUserList = administratorUserList as List<String>,
                    savePlans = savePlans as Camera.SavePlans,
                    savePlansV2 = savePlansV2 as Camera.SavePlansV2,
                    sceneClassificationPointer = sceneClassificationPointer as Camera.SceneClassificationPointer,
                    clearHistoryAt = clearHistoryAt ?:
                            throw Util.missingProperty("clearHistoryAt", "clearHistoryAt", reader),
                    firmwareUpdateAction = firmwareUpdateAction as Camera.FirmwareUpdateAction )
        }
        // Some defaults are missing: use the synthetic constructor that fills them in from the mask
        val localConstructor: Constructor<Camera> = this.constructorRef ?: Camera::class.java.getDeclaredConstructor(
                String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                Camera.PreviewFile::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
                Camera.SetupStatus::class.java, Camera.CameraStatus::class.java, List::class.java,
                Camera.SavePlans::class.java, Camera.SavePlansV2::class.java,
                Camera.SceneClassificationPointer::class.java, String::class.java,
                Camera.FirmwareUpdateAction::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The synthetic constructor takes the 22 field values, then the mask, then a marker passed
        // as null. For each bit still set, it ignores the passed null and uses the property's
        // default, so a defaulted field left null here is replaced only because its bit remains
        // set. Required fields are still checked with missingProperty first. Exceptions thrown
        // while Camera initialises arrive wrapped in InvocationTargetException.
        return localConstructor.newInstance(
                objectId ?: throw Util.missingProperty("objectId", "objectId", reader),
                userObjectId ?: throw Util.missingProperty("userObjectId", "user_id", reader),
                internalLiveIp ?: throw Util.missingProperty("internalLiveIp", "internal_live_url", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                timezone,
                previewFile ?: throw Util.missingProperty("previewFile", "preview_file", reader),
                bluetoothName ?: throw Util.missingProperty("bluetoothName", "bluetooth_name", reader),
                signalingHost ?: throw Util.missingProperty("signalingHost", "signaling_host", reader),
                sensor ?: throw Util.missingProperty("sensor", "sensor", reader),
                sensorMac ?: throw Util.missingProperty("sensorMac", "sensorMac", reader),
                createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
                updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
                hashMac ?: throw Util.missingProperty("hashMac", "hash_mac", reader),
                modelName ?: throw Util.missingProperty("modelName", "model", reader),
                setupStatus,
                cameraStatus,
                administratorUserList,
                savePlans,
                savePlansV2,
                sceneClassificationPointer,
                clearHistoryAt ?: throw Util.missingProperty("clearHistoryAt", "clearHistoryAt", reader),
                firmwareUpdateAction,
                mask0,
                null)
    }

    /**
     * Every property is written unconditionally and in the same key order as the options table, so
     * the output always has all 22 keys, including the defaulted ones. A null Camera throws rather
     * than producing JSON null; nullSafe() is the wrapper that handles null.
     */
    override fun toJson(writer: JsonWriter, value: Camera?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("objectId")
        stringAdapter.toJson(writer, value.objectId)
        writer.name("user_id")
        stringAdapter.toJson(writer, value.userObjectId)
        writer.name("internal_live_url")
        stringAdapter.toJson(writer, value.internalLiveIp)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("timezone")
        stringAdapter.toJson(writer, value.timezone)
        writer.name("preview_file")
        previewFileAdapter.toJson(writer, value.previewFile)
        writer.name("bluetooth_name")
        stringAdapter.toJson(writer, value.bluetoothName)
        writer.name("signaling_host")
        stringAdapter.toJson(writer, value.signalingHost)
        writer.name("sensor")
        stringAdapter.toJson(writer, value.sensor)
        writer.name("sensorMac")
        stringAdapter.toJson(writer, value.sensorMac)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value.createdAt)
        writer.name("updatedAt")
        stringAdapter.toJson(writer, value.updatedAt)
        writer.name("hash_mac")
        stringAdapter.toJson(writer, value.hashMac)
        writer.name("model")
        stringAdapter.toJson(writer, value.modelName)
        writer.name("setup_status")
        setupStatusAdapter.toJson(writer, value.setupStatus)
        writer.name("camera_status")
        cameraStatusAdapter.toJson(writer, value.cameraStatus)
        writer.name("admins")
        listOfStringAdapter.toJson(writer, value.administratorUserList)
        writer.name("savePlans")
        savePlansAdapter.toJson(writer, value.savePlans)
        writer.name("savePlansV2")
        savePlansV2Adapter.toJson(writer, value.savePlansV2)
        writer.name("sceneClassificationPointer")
        sceneClassificationPointerAdapter.toJson(writer, value.sceneClassificationPointer)
        writer.name("clearHistoryAt")
        stringAdapter.toJson(writer, value.clearHistoryAt)
        // firmwareUpdateAction is written under the same LOLDIARY key it is read from, so a value
        // survives a write-then-read round trip.
        writer.name("LOLDIARY")
        firmwareUpdateActionAdapter.toJson(writer, value.firmwareUpdateAction)
        writer.endObject()
    }

    /**
     * The returned text names the target type so the adapter can be identified in debugging
     * output.
     */
    override fun toString(): String = "GeneratedJsonAdapter(Camera)"
}
