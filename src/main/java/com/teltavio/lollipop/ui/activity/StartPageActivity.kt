/*
 * Shows the start page, which the home page opens when no current user exists.
 */
package com.teltavio.lollipop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.teltavio.lollipop.databinding.ActivityStartPageBinding

class StartPageActivity : AppCompatActivity() {

    companion object {
        @JvmField
        val launcher = StartPageLauncher()
    }

    class StartPageLauncher {
        fun createIntent(context: Context): Intent {
            val intent = Intent(context, StartPageActivity::class.java)
            // NEW_TASK with CLEAR_TASK removes every earlier activity, so pressing back from the
            // start page leaves the app rather than returning home.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflated = ActivityStartPageBinding.inflate(layoutInflater)
        setContentView(inflated.root)


    }
}
