package com.teltavio.lollipop

import camerasetup.DeviceResponse
import camerasetup.MacAddressFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** What camera set-up reads from the camera: its answer to the Wi-Fi it was given, and its Bluetooth address. */
class CameraSetupRepliesTest {
    private fun answer(text: String) = DeviceResponse(text.toByteArray())

    @Test
    fun joinAnswerIsASuccessUnlessItStartsWithFail() {
        // success: fields end with 0x7f; the first is the camera's stream, the second (of three) the start code
        val joined = answer("rtsp://camera.local/live\u007f")
        assertTrue(joined.success)
        assertEquals("rtsp://camera.local/live", joined.payload)
        assertEquals("0", joined.firstField)
        assertEquals("2", answer("rtsp://camera.local/live\u007f2\u007fx").firstField)
        // failure: "FAIL <code>", space-separated; without exactly one code the code is 8
        val refused = answer("FAIL 5")
        assertFalse(refused.success)
        assertEquals("5", refused.errorCode)
        assertEquals("8", answer("FAIL").errorCode)
        assertEquals("8", answer("FAIL 5 6").errorCode)
        assertTrue(answer("fail 5").success) // only the upper-case word marks a failure
    }

    @Test
    fun bluetoothAddressIsTwelveCharactersShownInColonPairs() {
        assertEquals("16:2D:0A:11:22:33", MacAddressFormatter.formatMacAddress("162d0a112233"))
        // the settings page shows the stored name as it is when it is not an address
        assertThrows(IllegalArgumentException::class.java) { MacAddressFormatter.formatMacAddress("162d0a11223") }
        assertThrows(IllegalArgumentException::class.java) { MacAddressFormatter.formatMacAddress("162d0a1122334") }
    }
}
