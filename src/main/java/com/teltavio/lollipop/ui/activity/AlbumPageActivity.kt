/*
 * Shows an album screen whose bottom navigation bar drives the fragments of its navigation host.
 * Its launcher starts it on top of a fresh home screen, so the task always holds home first and
 * the album page second.
 */
package com.teltavio.lollipop.ui.activity

import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.teltavio.lollipop.databinding.AlbumPageViewHolderBinding

class AlbumPageActivity : AppCompatActivity() {

    companion object {
        @JvmField
        val launcher = AlbumPageLauncher()
    }

    class AlbumPageLauncher {
        fun launch(context: Context) {
            // startActivities launches both intents at once, so pressing back on the album page
            // lands on the home page instead of leaving the app.
            TaskStackBuilder.create(context)
                .addNextIntent(HomePageActivity.launcher.createIntent(context)) // put homepage first
                .addNextIntent(Intent(context, AlbumPageActivity::class.java))  // put album page last
                .startActivities()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflated = AlbumPageViewHolderBinding.inflate(layoutInflater)
        setContentView(inflated.root)

        // The cast throws if the layout's container is not a NavHostFragment, so the layout must
        // host one.
        val navHostFragment = supportFragmentManager.findFragmentById(inflated.navHostFragment.id) as NavHostFragment
        inflated.bottomNavigation.setupWithNavController(navHostFragment.navController)

        inflated.btnAddClass.setOnClickListener {
        }
    }
}
