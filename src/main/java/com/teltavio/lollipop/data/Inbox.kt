/*
 * Represents one inbox message and resolves its display title and body: a localization key picks
 * an app string resource formatted with the matching JSON arguments, with the plain text as the
 * fallback.
 */
package com.teltavio.lollipop.data

import android.content.Context
import org.json.JSONArray

data class Inbox(
    val objectId: String,
    val createdAt: Long,
    val updatedAt: Long,
    val userId: String,
    val action: String,
    val cameraId: String?,
    val videoSummaryId: String?,
    val title: String?,
    val titleLocKey: String?,
    val titleLocArgs: JSONArray,
    val body: String,
    val bodyLocKey: String?,
    val bodyLocArgs: JSONArray,
    val read: Boolean,
    val link: String,
    val readLocal: Boolean = false
) {
    companion object {
        private const val TAG = "Inbox"
        const val ACTION_PROMOTION = "promotion"
        const val ACTION_VIDEO_SUMMARY = "cvrTimelapse"
    }

    /**
     * getIdentifier gives 0 for an unknown name, so getString throws and the fallback is returned;
     * a formatting error ends the same way.
     */
    private fun getLocalizedString(context: Context, name: String, args: Array<String>, fallback: String?): String? {
        return try {
            context.resources.getString(
                context.resources.getIdentifier(name, "string", context.packageName),
                *(args)
            )
        } catch (e: Exception) {
            fallback
        }
    }

    /**
     * A non-string element makes the cast throw, and this runs outside the try, so that exception
     * reaches the caller.
     */
    private fun getTypedArrayFromJSONArray(array: JSONArray): Array<String> {
        return arrayListOf<String>().apply {
            (0 until array.length()).forEach { index ->
                add(array[index] as String)
            }
        }.toTypedArray()
    }

    fun getContentText(context: Context): String {
        return bodyLocKey?.run {
            getLocalizedString(context, bodyLocKey, getTypedArrayFromJSONArray(bodyLocArgs), body)
        } ?: body
    }

    /**
     * Unlike the body, the result stays null when the lookup fails and title is null.
     */
    fun getContentTitle(context: Context): String? {
        return titleLocKey?.run {
            getLocalizedString(context, titleLocKey, getTypedArrayFromJSONArray(titleLocArgs), title)
        } ?: title
    }
}
