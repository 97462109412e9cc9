/*
 * Converts the temperature unit between the server's integer value and
 * ParsePrimaryUser.TemperatureUnit through the enum's own conversion members.
 */
package com.teltavio.lollipop.apis.moshi.adapter

import com.teltavio.lollipop.data.ParsePrimaryUser
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class TemperatureUnitMoshiAdapter {
    @FromJson fun fromJson(value: Int) = ParsePrimaryUser.TemperatureUnit.fromServerValue(value)

    @ToJson fun toJson(unit: ParsePrimaryUser.TemperatureUnit) = unit.valueInServer
}
