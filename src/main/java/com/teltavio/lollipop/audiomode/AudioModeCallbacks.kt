/*
 * Callbacks through which audio mode fragments ask their host to switch pages or close.
 */
package com.teltavio.lollipop.audiomode

interface AudioModeCallbacks {
    interface OnFragmentChangeListener {
        fun onRequestClose()

        fun onPageChanged(page: Int)
    }
}
