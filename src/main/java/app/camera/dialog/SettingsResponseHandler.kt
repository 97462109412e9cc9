/*
 * Handles the server reply to a settings query for a user. On success it takes the first entry of
 * the results array. It stores that entry's object id, the user's temperature unit and a video
 * quality value, both in AppUtils fields and as saved strings. A reply that parseError reports as
 * an error is turned into a string that is not used.
 */
package app.camera.dialog

import com.teltavio.lollipop.MainActivity
import com.teltavio.lollipop.data.ParsePrimaryUser
import app.network.ApiException
import app.api.ParseJsonUtils
import app.api.ParseResultCallback
import app.media.AppUtils
import org.json.JSONObject

internal class SettingsResponseHandler(
    private val activity: MainActivity,
    private val user: ParsePrimaryUser
) : ParseResultCallback {
    /**
     * The payload is cast straight to JSONObject, so the caller must pass one.
     */
    override fun onSuccess(tag: String?, `object`: Any?) {
        `object`
            .let { o ->
                o as JSONObject
            }.let { json: JSONObject ->
                json.let(ParseJsonUtils::parseError)
                    ?.let { cursor ->
                        cursor.toString()
                    }
                    ?: json.optJSONArray("results")
                        .optJSONObject(0)
                        .let { jsonObject: JSONObject? ->
                            val setting_id = jsonObject?.optString("objectId")
                            // The temperature unit comes from the user object in its server form,
                            // not from the reply.
                            val temp_unit =
                                user.temperatureUnit.valueInServer
                            // If the results array has no first object, jsonObject is null, so the
                            // quality falls back to 3 and setting_id is null as well.
                            val video_definition =
                                jsonObject?.optInt("video_hd_quality")
                                    ?: 3
                            AppUtils.version = temp_unit
                            AppUtils.pendingName = setting_id
                            // The values are saved under fixed keys, with the unit and quality
                            // stored as their toString text; for example, quality 3 is saved as
                            // the string 3.
                            AppUtils.saveString(activity, "settings_id", setting_id)
                            AppUtils.saveString(
                                activity,
                                "settings_temp_unit",
                                temp_unit.toString()
                            )
                            AppUtils.saveString(
                                activity,
                                "settings_video_quality",
                                video_definition.toString()
                            )
                        }
            }
    }

    override fun onFailure(tag: String?, error: ApiException) {
    }
}
