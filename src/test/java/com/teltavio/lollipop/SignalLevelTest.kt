package com.teltavio.lollipop

import messaging.CameraStatus
import org.junit.Assert.assertEquals
import org.junit.Test

/** The five levels a camera's Wi-Fi quality (camera list), a set-up network's signal and a diagnosis reading fall into. */
class SignalLevelTest {
    @Test
    fun readingsFallIntoFiveLevelsAtEachLowerBound() {
        val levels = listOf(100 to 4, 80 to 4, 79 to 3, 70 to 3, 69 to 2, 60 to 2, 59 to 1, 0 to 1, -1 to 0, -255 to 0)
        assertEquals(levels, levels.map { (reading, _) -> reading to CameraStatus.aqi_impact(reading) })
    }
}
