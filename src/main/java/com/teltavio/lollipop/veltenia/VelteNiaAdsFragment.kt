/*
 * Shows an intro screen that plays the raw intro_video resource as an animated GIF through Glide
 * and wires the subscription and skip buttons to shared click handlers. The Glide cast throws
 * ClassCastException unless Glide.with returns an AppRequestManager.
 */
package com.teltavio.lollipop.veltenia

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment

import app.melvavex.ClickRouter
import app.camera.dialog.AppRequestManager
import app.listeners.EndTimeClickListener

import com.teltavio.lollipop.R
import com.bumptech.glide.Glide

class VelteNiaAdsFragment : Fragment(R.layout.video_intro_fragment) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // shared click handlers; the number selects the action they run
        view.findViewById<View>(R.id.button_subscription).setOnClickListener(ClickRouter(this, 25))
        view.findViewById<View>(R.id.button_skip).setOnClickListener(EndTimeClickListener(view, this, 6))
        (Glide.with(view) as AppRequestManager).asGif().load(R.raw.intro_video)
            .into(view.findViewById<ImageView>(R.id.image))
    }

    /**
     * Only delegates to the superclass, because the fragment keeps no view references to clear.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
