/*
 * Converts between JSON objects and PromoFabData by matching each of the 22 JSON keys to one
 * property. fromJson walks the object once, using options to turn each key into an index. It hands
 * the value to one of four shared value adapters and keeps it in a nullable local. Only after
 * endObject does it build PromoFabData, so a required key that never appeared is reported as
 * missing instead of being defaulted. toJson writes the properties back under the same keys in the
 * same order. The four value adapters are fetched from the Moshi instance once, when the adapter
 * is constructed.
 */
package com.teltavio.lollipop.promotion

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Uses the Moshi instance only to look up the four value adapters below. fromJson and toJson keep
 * their working state in locals, so the fields are never changed after construction.
 */
class PromoFabDataJsonAdapter(moshi: Moshi) : JsonAdapter<PromoFabData>() {

    /**
     * The position of each name here is the index selectName returns, so the numbered branches in
     * fromJson depend on this order. Inserting or reordering a key means renumbering those
     * branches. For example, "region" is third, so it matches branch 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "production",
        "promotion_name",
        "region",
        "start_since",
        "valid_since",
        "expires_at",
        "icon_url",
        "content_image_url",
        "content_title",
        "content_text",
        "action_go_url",
        "action_go_text",
        "action_go_text_color",
        "action_go_bg_color",
        "action_remind_text",
        "action_remind_text_color",
        "action_remind_bg_color",
        "action_share_enable",
        "action_share_text",
        "action_share_content_prefix",
        "action_share_text_color",
        "action_share_bg_color"
    )

    /**
     * Looked up for the primitive boolean type and reused for both production and
     * actionShareEnable. The trailing name only labels the lookup for Moshi's error reporting.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.javaPrimitiveType!!,
        emptySet(),
        "production"
    )

    /**
     * Serves all twelve required String properties. fromJson still checks each result for null,
     * because a nullable result type is what this lookup returns.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "promotionName"
    )

    /**
     * Serves the three timestamps startSince, validSince and expiresAt. Values pass through as
     * plain numbers with no unit conversion, and PromoFabData.toBundle treats validSince as
     * seconds.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType!!,
        emptySet(),
        "startSince"
    )

    /**
     * Same String type as stringAdapter but typed String?, so the seven optional colour and prefix
     * fields can keep a null without any check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "actionGoTextColor"
    )

    /**
     * Reads one JSON object and builds PromoFabData only after the whole object is consumed. Keys
     * may come in any order. A repeated key overwrites the earlier value because each branch just
     * reassigns its local, so {"region":"EU", ..., "region":"US"} keeps "US". Unknown keys are
     * skipped without error.
     */
    override fun fromJson(reader: JsonReader): PromoFabData {
        // Each local starts as null to mean "not seen yet". After the loop, a null in any of the
        // 15 required locals becomes a missing-property error, while the 7 optional ones pass
        // through as null.
        var production: Boolean? = null
        var promotionName: String? = null
        var region: String? = null
        var startSince: Long? = null
        var validSince: Long? = null
        var expiresAt: Long? = null
        var iconURL: String? = null
        var contentImageURL: String? = null
        var contentTitle: String? = null
        var contentText: String? = null
        var actionGoURL: String? = null
        var actionGoText: String? = null
        var actionGoTextColor: String? = null
        var actionGoBgColor: String? = null
        var actionRemindText: String? = null
        var actionRemindTextColor: String? = null
        var actionRemindBgColor: String? = null
        var actionShareEnable: Boolean? = null
        var actionShareText: String? = null
        var actionShareContentPrefix: String? = null
        var actionShareTextColor: String? = null
        var actionShareBgColor: String? = null

        // beginObject requires the next token to open an object, so an array or scalar fails here
        // before any field is read.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matched name in options, or -1 for a name that
            // is not listed.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Both the unknown name and its value must be consumed. Otherwise the next
                    // hasNext/selectName call would land on the leftover value.
                    reader.skipName()
                    reader.skipValue()
                }
                // A key that is present with a null value is rejected at once with unexpectedNull,
                // a different error from the key being absent. The first argument names the Kotlin
                // property and the second the JSON key.
                0 -> {
                    production = this.booleanAdapter.fromJson(reader)
                    if (production == null) {
                        throw Util.unexpectedNull(
                            "production",
                            "production",
                            reader
                        )
                    }
                }
                1 -> {
                    promotionName = this.stringAdapter.fromJson(reader)
                    if (promotionName == null) {
                        throw Util.unexpectedNull(
                            "promotionName",
                            "promotion_name",
                            reader
                        )
                    }
                }
                2 -> {
                    region = this.stringAdapter.fromJson(reader)
                    if (region == null) {
                        throw Util.unexpectedNull("region", "region", reader)
                    }
                }
                3 -> {
                    startSince = this.longAdapter.fromJson(reader)
                    if (startSince == null) {
                        throw Util.unexpectedNull(
                            "startSince",
                            "start_since",
                            reader
                        )
                    }
                }
                4 -> {
                    validSince = this.longAdapter.fromJson(reader)
                    if (validSince == null) {
                        throw Util.unexpectedNull(
                            "validSince",
                            "valid_since",
                            reader
                        )
                    }
                }
                5 -> {
                    expiresAt = this.longAdapter.fromJson(reader)
                    if (expiresAt == null) {
                        throw Util.unexpectedNull(
                            "expiresAt",
                            "expires_at",
                            reader
                        )
                    }
                }
                6 -> {
                    iconURL = this.stringAdapter.fromJson(reader)
                    if (iconURL == null) {
                        throw Util.unexpectedNull("iconURL", "icon_url", reader)
                    }
                }
                7 -> {
                    contentImageURL = this.stringAdapter.fromJson(reader)
                    if (contentImageURL == null) {
                        throw Util.unexpectedNull("contentImageURL", "content_image_url", reader)
                    }
                }
                8 -> {
                    contentTitle = this.stringAdapter.fromJson(reader)
                    if (contentTitle == null) {
                        throw Util.unexpectedNull(
                            "contentTitle",
                            "content_title",
                            reader
                        )
                    }
                }
                9 -> {
                    contentText = this.stringAdapter.fromJson(reader)
                    if (contentText == null) {
                        throw Util.unexpectedNull(
                            "contentText",
                            "content_text",
                            reader
                        )
                    }
                }
                10 -> {
                    actionGoURL = this.stringAdapter.fromJson(reader)
                    if (actionGoURL == null) {
                        throw Util.unexpectedNull("actionGoURL", "action_go_url", reader)
                    }
                }
                11 -> {
                    actionGoText = this.stringAdapter.fromJson(reader)
                    if (actionGoText == null) {
                        throw Util.unexpectedNull(
                            "actionGoText",
                            "action_go_text",
                            reader
                        )
                    }
                }
                // Optional colour: an absent key and an explicit null both leave the local null,
                // and no error is raised.
                12 -> actionGoTextColor = this.nullableStringAdapter.fromJson(reader)
                13 -> actionGoBgColor = this.nullableStringAdapter.fromJson(reader)
                14 -> {
                    actionRemindText = this.stringAdapter.fromJson(reader)
                    if (actionRemindText == null) {
                        throw Util.unexpectedNull(
                            "actionRemindText",
                            "action_remind_text",
                            reader
                        )
                    }
                }
                15 -> actionRemindTextColor = this.nullableStringAdapter.fromJson(reader)
                16 -> actionRemindBgColor = this.nullableStringAdapter.fromJson(reader)
                17 -> {
                    // Reuses booleanAdapter. Like production, this flag must be present and
                    // non-null.
                    actionShareEnable = this.booleanAdapter.fromJson(reader)
                    if (actionShareEnable == null) {
                        throw Util.unexpectedNull(
                            "actionShareEnable",
                            "action_share_enable",
                            reader
                        )
                    }
                }
                18 -> {
                    actionShareText = this.stringAdapter.fromJson(reader)
                    if (actionShareText == null) {
                        throw Util.unexpectedNull(
                            "actionShareText",
                            "action_share_text",
                            reader
                        )
                    }
                }
                // Optional share prefix, following the same rules as the colour fields.
                19 -> actionShareContentPrefix = this.nullableStringAdapter.fromJson(reader)
                20 -> actionShareTextColor = this.nullableStringAdapter.fromJson(reader)
                21 -> actionShareBgColor = this.nullableStringAdapter.fromJson(reader)
            }
        }
        // Consumes the closing brace, leaving the reader positioned after this object for whoever
        // called fromJson.
        reader.endObject()

        // Each required value uses ?: throw, so a key that was never seen produces
        // missingProperty. Present-but-null values were already caught inside the loop, so
        // reaching one of these throws means the key was absent. Optional fields are passed
        // through unchanged.
        return PromoFabData(
            production = production ?: throw Util.missingProperty(
                "production",
                "production",
                reader
            ),
            promotionName = promotionName ?: throw Util.missingProperty(
                "promotionName",
                "promotion_name",
                reader
            ),
            region = region ?: throw Util.missingProperty("region", "region", reader),
            startSince = startSince ?: throw Util.missingProperty(
                "startSince",
                "start_since",
                reader
            ),
            validSince = validSince ?: throw Util.missingProperty(
                "validSince",
                "valid_since",
                reader
            ),
            expiresAt = expiresAt ?: throw Util.missingProperty(
                "expiresAt",
                "expires_at",
                reader
            ),
            iconURL = iconURL ?: throw Util.missingProperty("iconURL", "icon_url", reader),
            contentImageURL = contentImageURL ?: throw Util.missingProperty(
                "contentImageURL",
                "content_image_url",
                reader
            ),
            contentTitle = contentTitle ?: throw Util.missingProperty(
                "contentTitle",
                "content_title",
                reader
            ),
            contentText = contentText ?: throw Util.missingProperty(
                "contentText",
                "content_text",
                reader
            ),
            actionGoURL = actionGoURL ?: throw Util.missingProperty(
                "actionGoURL",
                "action_go_url",
                reader
            ),
            actionGoText = actionGoText ?: throw Util.missingProperty(
                "actionGoText",
                "action_go_text",
                reader
            ),
            actionGoTextColor = actionGoTextColor,
            actionGoBgColor = actionGoBgColor,
            actionRemindText = actionRemindText ?: throw Util.missingProperty(
                "actionRemindText",
                "action_remind_text",
                reader
            ),
            actionRemindTextColor = actionRemindTextColor,
            actionRemindBgColor = actionRemindBgColor,
            actionShareEnable = actionShareEnable ?: throw Util.missingProperty(
                "actionShareEnable",
                "action_share_enable",
                reader
            ),
            actionShareText = actionShareText ?: throw Util.missingProperty(
                "actionShareText",
                "action_share_text",
                reader
            ),
            actionShareContentPrefix = actionShareContentPrefix,
            actionShareTextColor = actionShareTextColor,
            actionShareBgColor = actionShareBgColor
        )
    }

    /**
     * Writes all 22 names in the same order as options. A null PromoFabData is refused with
     * NullPointerException instead of being written as a JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: PromoFabData?) {
        val value = value_ ?: throw NullPointerException(
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )

        // Each name is written immediately before its value. These keys must stay in step with
        // options and the @Json names on PromoFabData, or a written object would not read back.
        writer.beginObject()
        writer.name("production")
        this.booleanAdapter.toJson(writer, value.production)
        writer.name("promotion_name")
        this.stringAdapter.toJson(writer, value.promotionName)
        writer.name("region")
        this.stringAdapter.toJson(writer, value.region)
        writer.name("start_since")
        this.longAdapter.toJson(writer, value.startSince)
        writer.name("valid_since")
        this.longAdapter.toJson(writer, value.validSince)
        writer.name("expires_at")
        this.longAdapter.toJson(writer, value.expiresAt)
        writer.name("icon_url")
        this.stringAdapter.toJson(writer, value.iconURL)
        writer.name("content_image_url")
        this.stringAdapter.toJson(writer, value.contentImageURL)
        writer.name("content_title")
        this.stringAdapter.toJson(writer, value.contentTitle)
        writer.name("content_text")
        this.stringAdapter.toJson(writer, value.contentText)
        writer.name("action_go_url")
        this.stringAdapter.toJson(writer, value.actionGoURL)
        writer.name("action_go_text")
        this.stringAdapter.toJson(writer, value.actionGoText)
        writer.name("action_go_text_color")
        // Optional values go through the nullable adapter, which accepts null. Whether a null
        // value appears in the output depends on the writer's own null settings.
        this.nullableStringAdapter.toJson(writer, value.actionGoTextColor)
        writer.name("action_go_bg_color")
        this.nullableStringAdapter.toJson(writer, value.actionGoBgColor)
        writer.name("action_remind_text")
        this.stringAdapter.toJson(writer, value.actionRemindText)
        writer.name("action_remind_text_color")
        this.nullableStringAdapter.toJson(writer, value.actionRemindTextColor)
        writer.name("action_remind_bg_color")
        this.nullableStringAdapter.toJson(writer, value.actionRemindBgColor)
        writer.name("action_share_enable")
        this.booleanAdapter.toJson(writer, value.actionShareEnable)
        writer.name("action_share_text")
        this.stringAdapter.toJson(writer, value.actionShareText)
        writer.name("action_share_content_prefix")
        this.nullableStringAdapter.toJson(writer, value.actionShareContentPrefix)
        writer.name("action_share_text_color")
        this.nullableStringAdapter.toJson(writer, value.actionShareTextColor)
        writer.name("action_share_bg_color")
        this.nullableStringAdapter.toJson(writer, value.actionShareBgColor)
        writer.endObject()
    }

    /**
     * Fixed label returned when the adapter itself is printed or logged.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(PromoFabData)"
    }
}
