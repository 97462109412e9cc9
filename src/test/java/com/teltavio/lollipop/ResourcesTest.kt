/*
 * Inflates a layout by a fixed resource number, not an R constant. The test checks that the layout
 * holds the message view and that the number still names msg_dialog_fragment.
 */
package com.teltavio.lollipop

import android.view.LayoutInflater
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @After
    fun tearDown() {
        stopKoin()
    }

    /** dialog/MsgDialogFragment's layout keeps the number the given R.java gives it, and holds its message view. */
    @Test
    fun msgDialogLayoutKeepsTheNumberTheGivenRGivesIt() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // A literal number, so the test fails if resource numbering changes.
        val view = LayoutInflater.from(context).inflate(2131558521, null, false)
        val msg = view.findViewById<TextView>(R.id.custom_dialog_msg_tx_vw)
        msg.text = "hello"
        assertEquals("hello", msg.text.toString())
        assertEquals("msg_dialog_fragment", context.resources.getResourceEntryName(2131558521))
    }
}
