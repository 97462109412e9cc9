/*
 * Shows the album selection screen by inflating its layout; the launcher's intent adds no flags or
 * extras.
 */
package com.teltavio.lollipop.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.teltavio.lollipop.databinding.AlbumSelectionPageScreenBinding

class AlbumSelectionActivity : AppCompatActivity() {

    companion object {
        @JvmField
        val launcher = AlbumSelectionLauncher()
    }

    class AlbumSelectionLauncher {
        /**
         * Callers use this intent through the companion launcher and start it themselves.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, AlbumSelectionActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflated = AlbumSelectionPageScreenBinding.inflate(layoutInflater)
        setContentView(inflated.root)
    }
}
