/*
 * Converts a camera status JSON object to and from a Camera.CameraStatus value with Moshi, using
 * one fixed key per property. fromJson matches each key against the options table, reads its value
 * through an adapter for that value type, and clears that key's bit in a mask. When the object
 * ends, a fully cleared mask calls the primary constructor; any missing key instead sends the read
 * through a default-argument constructor, which is found by reflection and cached in
 * constructorRef. toJson writes all fifteen properties under the same keys, so its output reads
 * back through the direct path.
 */
package com.teltavio.lollipop.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Camera_CameraStatusJsonAdapter(moshi: Moshi) : JsonAdapter<Camera.CameraStatus>() {
    /**
     * The position of each key is the index selectName returns and the branch it selects, so
     * reordering this list without changing the when branches and their mask bits would store
     * values in the wrong properties. Several keys differ from the property names: temp feeds
     * temperature, air feeds airQuality, playingMusic feeds isPlayingMusic, standby_mode feeds
     * isInStandByMode and privacyMode feeds isInPrivacyMode.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "status", "bindSensor", "bindSensorName", "bindStatus", "temp",
        "humidity", "noise", "air", "wifiSsid", "wifiQuality", "playingMusic", "firmwareVersion",
        "standby_mode", "privacyMode", "timeStamp"
    )
    /**
     * Each adapter is requested once per value type, with no qualifier annotations, and is shared
     * by every property of that type; this Int adapter alone reads and writes status, bindStatus,
     * temp, humidity, air and wifiQuality.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "bindSensor")
    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(), "noise")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isPlayingMusic")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "timeStamp")

    /**
     * Holds the reflective constructor after the first read that has a missing key, so later such
     * reads skip the lookup. Volatile makes the stored reference visible across threads, and two
     * threads racing here only repeat the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Camera.CameraStatus>? = null

    override fun fromJson(reader: JsonReader): Camera.CameraStatus {
        // These starting values matter only when a key is absent: they are passed to the
        // default-argument constructor in that slot and ignored there. The primitive slots start
        // at zero rather than null so reflection can unbox them into int, float, boolean and long
        // parameters.
        var status: Int? = 0
        var bindSensor: String? = null
        var bindSensorName: String? = null
        var bindStatus: Int? = 0
        var temperature: Int? = 0
        var humidity: Int? = 0
        var noise: Float? = 0.0f
        var airQuality: Int? = 0
        var wifiSsid: String? = null
        var wifiQuality: Int? = 0
        var isPlayingMusic: Boolean? = false
        var firmwareVersion: String? = null
        var isInStandByMode: Boolean? = false
        var isInPrivacyMode: Boolean? = false
        var timeStamp: Long? = 0L
        // Each cleared bit marks a property that was read from the JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName yields the index of the key in options, or -1 for any other key; a key
            // seen twice simply overwrites the earlier value, since its bit is already clear.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for a non-null property fails the whole read, with an
                    // exception that names both the property and the JSON key, whereas an absent
                    // key is allowed and falls back to its default.
                    status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "status", "status", reader
                    )
                    // Branch n clears bit 1 shl n, so bit 0x1 is status and bit 0x4000 is
                    // timeStamp, matching the parameter order of the constructor.
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    bindSensor = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("bindSensor", "bindSensor", reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    bindSensorName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "bindSensorName", "bindSensorName", reader
                    )
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    bindStatus = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "bindStatus", "bindStatus", reader
                    )
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    temperature = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "temperature", "temp", reader
                    )
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    humidity = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "humidity", "humidity", reader
                    )
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    noise = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "noise", "noise", reader
                    )
                    mask0 = mask0 and 0x40.inv()
                }
                7 -> {
                    airQuality = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "airQuality", "air", reader
                    )
                    mask0 = mask0 and 0x80.inv()
                }
                8 -> {
                    wifiSsid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "wifiSsid", "wifiSsid", reader
                    )
                    mask0 = mask0 and 0x100.inv()
                }
                9 -> {
                    wifiQuality = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "wifiQuality", "wifiQuality", reader
                    )
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    isPlayingMusic = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isPlayingMusic", "playingMusic", reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    firmwareVersion = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("firmwareVersion", "firmwareVersion", reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    isInStandByMode = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isInStandByMode", "standby_mode", reader)
                    mask0 = mask0 and 0x1000.inv()
                }
                13 -> {
                    isInPrivacyMode = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isInPrivacyMode", "privacyMode", reader)
                    mask0 = mask0 and 0x2000.inv()
                }
                14 -> {
                    timeStamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "timeStamp", "timeStamp", reader
                    )
                    mask0 = mask0 and 0x4000.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including any nested object or array, so
                    // the reader is left at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With all fifteen low bits cleared, the mask equals -1 and not 0x7FFF, which is -32768.
        // If, for example, noise was absent, bit 0x40 stays set, the mask is -32704 and the read
        // goes on to the reflective path.
        if (mask0 == -32768) {
            // Every property was read, so the primary constructor can be called directly.
            return Camera.CameraStatus(
                status = status as Int,
                bindSensor = bindSensor as String,
                bindSensorName = bindSensorName as String,
                bindStatus = bindStatus as Int,
                temperature = temperature as Int,
                humidity = humidity as Int,
                noise = noise as Float,
                airQuality = airQuality as Int,
                wifiSsid = wifiSsid as String,
                wifiQuality = wifiQuality as Int,
                isPlayingMusic = isPlayingMusic as Boolean,
                firmwareVersion = firmwareVersion as String,
                isInStandByMode = isInStandByMode as Boolean,
                isInPrivacyMode = isInPrivacyMode as Boolean,
                timeStamp = timeStamp as Long
            )
        }
        // Missing properties fall back to their defaults through the synthetic constructor.
        val localConstructor: Constructor<Camera.CameraStatus> = this.constructorRef
            ?: Camera.CameraStatus::class.java.getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Float::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Long::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // The mask is passed as the extra int argument: each bit still set tells the Kotlin
        // default-argument constructor to use the declared default for that parameter, so the
        // placeholder values in those slots are ignored. The trailing null fills the
        // DefaultConstructorMarker slot.
        return localConstructor.newInstance(
            status, bindSensor, bindSensorName, bindStatus, temperature, humidity, noise,
            airQuality, wifiSsid, wifiQuality, isPlayingMusic, firmwareVersion, isInStandByMode,
            isInPrivacyMode, timeStamp, mask0, null
        )
    }

    /**
     * Writes every property unconditionally, in the same order and under the same keys that
     * options lists; a null value throws instead of writing JSON null, and the message points to
     * nullSafe for that case.
     */
    override fun toJson(writer: JsonWriter, status: Camera.CameraStatus?) {
        if (status == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("status")
        intAdapter.toJson(writer, status.status)
        writer.name("bindSensor")
        stringAdapter.toJson(writer, status.bindSensor)
        writer.name("bindSensorName")
        stringAdapter.toJson(writer, status.bindSensorName)
        writer.name("bindStatus")
        intAdapter.toJson(writer, status.bindStatus)
        writer.name("temp")
        intAdapter.toJson(writer, status.temperature)
        writer.name("humidity")
        intAdapter.toJson(writer, status.humidity)
        writer.name("noise")
        floatAdapter.toJson(writer, status.noise)
        writer.name("air")
        intAdapter.toJson(writer, status.airQuality)
        writer.name("wifiSsid")
        stringAdapter.toJson(writer, status.wifiSsid)
        writer.name("wifiQuality")
        intAdapter.toJson(writer, status.wifiQuality)
        writer.name("playingMusic")
        booleanAdapter.toJson(writer, status.isPlayingMusic)
        writer.name("firmwareVersion")
        stringAdapter.toJson(writer, status.firmwareVersion)
        writer.name("standby_mode")
        booleanAdapter.toJson(writer, status.isInStandByMode)
        writer.name("privacyMode")
        booleanAdapter.toJson(writer, status.isInPrivacyMode)
        writer.name("timeStamp")
        longAdapter.toJson(writer, status.timeStamp)
        writer.endObject()
    }

    /**
     * Gives a readable label for this adapter when it is printed.
     */
    override fun toString(): String = "GeneratedJsonAdapter(Camera.CameraStatus)"
}
