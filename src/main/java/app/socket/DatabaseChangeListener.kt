/*
 * Handles socket events for database changes. The event type fixed at construction picks the
 * branch: type 0 reports an error to Crashlytics, and any other type reads a JSON change record
 * and dispatches it by table name. Shared-user changes notify every connection listener with no
 * data. Camera changes pass the changed object's id to every message listener.
 */
package app.socket

import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.socket.emitter.Emitter
import org.json.JSONObject

internal class DatabaseChangeListener(private val owner: LiveQueryClient, private val eventType: Int) : Emitter.Listener {

    override fun call(vararg args: Any?) {
        when (eventType) {
            0 -> {
                // Only an Exception payload is recorded; any other payload is ignored.
                if (args[0] is Exception) {
                    owner.logTag()
                    FirebaseCrashlytics.getInstance().recordException(args[0] as Exception)
                }
            }
            else -> {
                // Assumes the first argument is a JSONObject; any other type throws here.
                val response = args[0] as JSONObject
                owner.logTag()
                val table = response.optString("table")
                if ("shared_user" == table) {
                    owner.logTag()
                    for (listener in owner.connectionListeners) listener.onConnectionChanged()
                } else if ("camera" == table) {
                    val `object` = response.optJSONObject("object")
                    // optString returns an empty string for a missing key, so an object with no
                    // objectId still reaches the listeners with an empty id.
                    val objectId = `object`?.optString("objectId")
                    if (objectId != null) {
                        owner.logTag()
                        for (listener in owner.messageListeners) listener.onMessage(objectId)
                    }
                }
            }
        }
    }
}
