/*
 * Shows a welcome screen that can only be left through the next button, which is handled by
 * ViewClickHandler with this activity and 29, because back presses are ignored.
 */
package com.teltavio.lollipop.purchase

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.teltavio.lollipop.R
import app.listeners.ViewClickHandler

class WelcomeActivity : AppCompatActivity(R.layout.activity_purchase_welcome) {

    override fun onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    companion object {
        const val NEXT_PAGE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<Button>(R.id.next_button)
            .setOnClickListener(ViewClickHandler(this, 29))
    }
}
