/*
 * Groups the Creation result, an objectId and updatedAt pair that defaults to empty strings.
 */
package com.teltavio.lollipop.apis.response

import com.squareup.moshi.JsonClass

class ParsePrimaryInstallationResponse {

  @JsonClass(generateAdapter = true)
  data class Creation(val objectId: String = "", val updatedAt: String = "")
}
