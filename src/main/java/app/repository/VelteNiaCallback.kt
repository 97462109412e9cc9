/*
 * Serves as the ParseResultCallback behind a suspended fetch: exactly one of onSuccess or
 * onFailure resumes the continuation, either with the list or with the ApiException.
 */
package app.repository

import app.api.ParseResultCallback
import app.network.ApiException
import com.teltavio.lollipop.data.VelteNia
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject
import timber.log.Timber

/**
 * Converts the "result" array of the response into VelteNia entries for babyId and resumes the
 * waiting coroutine with them.
 */
class VelteNiaCallback(
    private val continuation: Continuation<List<VelteNia>>,
    private val owner: VelteNiaRepository,
    private val babyId: String
) : ParseResultCallback {
    override fun onSuccess(name: String?, response: Any?) {
        owner.run {
            // The response must be a JSONObject holding a "result" array; otherwise the cast or
            // getJSONArray throws.
            val objects = (response as JSONObject).getJSONArray("result")
            val list = mutableListOf<VelteNia>()
            objects.apply {
                for (i in 0 until length()) {
                    val entry = getJSONObject(i)

                    // optLong gives 0 for a missing epoch. The value is in seconds and is scaled
                    // to milliseconds below, so 1500 becomes 1500000.
                    val epoch = entry.optLong("epoch")
                    val state = entry.optString("state").run {
                        val newStateKey = "newState"
                        val newState = entry.optString(newStateKey)
                        val isValidNewState =
                            newState?.isNotEmpty() == true
                        // A non-empty newState wins over state, so {state:"awake",
                        // newState:"asleep"} yields "asleep", while an empty or missing newState
                        // keeps "awake".
                        if (isValidNewState) newState else this
                    }
                    val pose = entry.optString("pose")
                    val boundingBox = entry.optString("boundingBox")
                    val velteNia = VelteNia(babyId, epoch * 1000, state, pose, boundingBox)
                    list.add(velteNia)
                }
                Timber.d("Sleep log of $babyId has ${list.size} data")
            }
            continuation.resume(list)
        }
    }

    override fun onFailure(name: String?, error: ApiException) {
        continuation.resumeWithException(error)
    }
}
