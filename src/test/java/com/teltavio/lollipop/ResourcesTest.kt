package com.teltavio.lollipop

import android.view.LayoutInflater
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The manifest's LollipopApplication is still kept out of the build (build/excluded.tsv), so this
// resource test runs on the platform's plain Application.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResourcesTest {
    /** dialog/MsgDialogFragment inflates its content by number and looks up its message view. */
    @Test
    fun msgDialogLayoutInflatesByTheNumberTheCodeUses() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val view = LayoutInflater.from(context).inflate(2131558521, null, false)
        val msg = view.findViewById<TextView>(R.id.custom_dialog_msg_tx_vw)
        msg.text = "hello"
        assertEquals("hello", msg.text.toString())
        assertEquals("msg_dialog_fragment", context.resources.getResourceEntryName(2131558521))
    }
}
