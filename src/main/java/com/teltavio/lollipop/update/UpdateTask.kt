package com.teltavio.lollipop.update

/**
 * An update run; its listener hears whether the update finished or failed.
 */
class UpdateTask {

    /** Told once when the update finishes or when it fails. */
    interface UpdateListener {
        fun onUpdateFinish()
        fun onUpdateFail()
    }
}
