/*
 * Maps the 2FA status between its server string and ParsePrimaryUser.Auth2FA.Status, handing both
 * directions to that enum's own conversion members.
 */
package com.teltavio.lollipop.apis.moshi.adapter

import com.teltavio.lollipop.data.ParsePrimaryUser
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class Auth2FAStatusMoshiAdapter {
    @FromJson fun fromJson(value: String) = ParsePrimaryUser.Auth2FA.Status.fromServerValue(value)

    @ToJson fun toJson(status: ParsePrimaryUser.Auth2FA.Status) = status.valueInServer
}
