/*
 * Holds a server API reference and a list of breathing reports that starts out empty.
 */
package app.repository

import app.api.ServerApi
import app.breathing.ui.BreathingReport

class CompanionListHolder(val api: ServerApi) {
    var items : ArrayList<BreathingReport> = ArrayList()

    init {
        androidx.lifecycle.MutableLiveData<Any?>()
    }
}
