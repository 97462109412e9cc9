/*
 * Converts gender between the server's integer value and ParsePrimaryUser.Gender through the
 * enum's fromServerValue and valueInServer.
 */
package com.teltavio.lollipop.apis.moshi.adapter

import com.teltavio.lollipop.data.ParsePrimaryUser
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class ParseGenderMoshiAdapter {
    @FromJson fun fromJson(value: Int) = ParsePrimaryUser.Gender.fromServerValue(value)

    @ToJson fun toJson(unit: ParsePrimaryUser.Gender) = unit.valueInServer
}
