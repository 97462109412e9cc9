/*
 * Hosts the manual photo-picking screen: it stores the baby id from the launch Intent as the query
 * of the activity-scoped AddPhotosViewModel2, the same instance AddPhotosFragment gets through
 * activityViewModels. It also owns actionBarController, which AddPhotosFragment reaches by casting
 * its host activity to set titles.
 */
package com.teltavio.lollipop.babyalbum

import app.camera.dialog.ActionBarController
import app.listeners.AddPhotosViewModel2
import app.listeners.ViewClickHandler
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.teltavio.lollipop.R
import com.teltavio.lollipop.databinding.ActivityAddPhotosBinding

class ManualAddPhotosActivity : AppCompatActivity() {

    lateinit var actionBarController: ActionBarController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityAddPhotosBinding.inflate(layoutInflater, null, false)
        val root = binding.root
        val selectionViewModel = ViewModelProvider(this).get(AddPhotosViewModel2::class.java)
        // A missing extra gives an empty query rather than null.
        selectionViewModel.query = intent?.getStringExtra("extra_key_baby_id").orEmpty()
        setContentView(root)
        actionBarController = ActionBarController(this, findViewById(R.id.action_bar))
        actionBarController.showLeftIcon(R.drawable.arrow)
        actionBarController.setLeftActionClickListener(ViewClickHandler(this, 1))
        actionBarController.setTitle(getString(R.string.select_photos))
    }

    companion object {
    }
}
