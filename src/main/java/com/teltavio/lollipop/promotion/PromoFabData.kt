/*
 * Holds one promotion's settings as read from a JSON object keyed by snake_case names, and turns a
 * small part of them into an Android Bundle. The @Json names tie each JSON key to a constructor
 * parameter. The String? fields may be absent or null, while the adapter rejects any other field
 * that is missing or null.
 */
package com.teltavio.lollipop.promotion

import android.os.Bundle
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PromoFabData(
    @Json(name = "production") val production: Boolean,
    @Json(name = "promotion_name") val promotionName: String,
    @Json(name = "region") val region: String,
    @Json(name = "start_since") val startSince: Long,
    @Json(name = "valid_since") val validSince: Long,
    @Json(name = "expires_at") val expiresAt: Long,
    @Json(name = "icon_url") val iconURL: String,
    @Json(name = "content_image_url") val contentImageURL: String,
    @Json(name = "content_title") val contentTitle: String,
    @Json(name = "content_text") val contentText: String,
    @Json(name = "action_go_url") val actionGoURL: String,
    @Json(name = "action_go_text") val actionGoText: String,
    @Json(name = "action_go_text_color") val actionGoTextColor: String?,
    @Json(name = "action_go_bg_color") val actionGoBgColor: String?,
    @Json(name = "action_remind_text") val actionRemindText: String,
    @Json(name = "action_remind_text_color") val actionRemindTextColor: String?,
    @Json(name = "action_remind_bg_color") val actionRemindBgColor: String?,
    @Json(name = "action_share_enable") val actionShareEnable: Boolean,
    @Json(name = "action_share_text") val actionShareText: String,
    @Json(name = "action_share_content_prefix") val actionShareContentPrefix: String?,
    @Json(name = "action_share_text_color") val actionShareTextColor: String?,
    @Json(name = "action_share_bg_color") val actionShareBgColor: String?
) {
    /**
     * Builds a Bundle with two string entries: the region and a phase label. validSince is
     * multiplied by 1000 to compare against the millisecond clock. For example, validSince 1000
     * becomes 1,000,000 ms, so a clock reading of 999,999 gives "before sale" and 1,000,000 or
     * later gives "during sale". startSince and expiresAt play no part in the label.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putString("region", region)
        // validSince is in seconds
        putString("when", if (System.currentTimeMillis() < validSince * 1000) "before sale" else "during sale")
    }
}
