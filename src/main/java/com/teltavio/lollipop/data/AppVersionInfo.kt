/*
 * Holds the lowest and the recommended Android app versions read from a JSON response.
 */
package com.teltavio.lollipop.data

import org.json.JSONObject

data class AppVersionInfo(
    val lowestVersion: Int,
    val recommendVersion: Int
) {
    companion object {
        fun parse(result: JSONObject): AppVersionInfo {
            // optInt yields 0 when a key is absent or not numeric.
            val lowestVersion = result.optInt("android_lowest_version")
            val recommendVersion = result.optInt("android_recommend_version")
            return AppVersionInfo(lowestVersion, recommendVersion)
        }
    }
}
