/*
 * Hosts the ObveTia story page for one album and story. The ids come from the launching intent and
 * feed a Koin view model; the fragment is added only on a first creation.
 */
package com.teltavio.lollipop.ui.activity

import app.sylara.ObveTiaViewModel
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.add
import androidx.fragment.app.commit
import com.teltavio.lollipop.ui.fragment.obvetia.ObveTiaFragment
import com.teltavio.lollipop.databinding.ActivityContainerBinding
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class ObveTiaActivity : AppCompatActivity() {

    companion object {
        @JvmField
        val launcher = ObveTiaLauncher()
    }

    class ObveTiaLauncher {
    }

    /**
     * Both ids are always assigned in onCreate, and they become empty strings when the intent
     * lacks the matching extra.
     */
    lateinit var albumId: String
    lateinit var storyId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflated = ActivityContainerBinding.inflate(layoutInflater)
        setContentView(inflated.root)

        // A missing intent or extra gives "" instead of null, so the lateinit field is always
        // initialised.
        storyId = intent?.getStringExtra("extra_key_story_id") ?: ""

        albumId = intent?.getStringExtra("extra_key_album_id") ?: ""

        // resolve the view model for this album and story right away
        val viewModel: ObveTiaViewModel = getViewModel { parametersOf(albumId, storyId) }

        // The story page; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            // Adds the fragment into the container view of the inflated layout.
            supportFragmentManager.commit { add<ObveTiaFragment>(inflated.container.id) }
        }
    }
}
