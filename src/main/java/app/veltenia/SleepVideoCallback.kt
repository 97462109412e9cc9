/*
 * Turns the result of a save request from the sleep video screen into a toast. Nothing is shown
 * when the fragment has no context.
 */
package app.veltenia

import android.widget.Toast
import app.api.ParseResultCallback
import app.network.ApiException
import com.teltavio.lollipop.R
import com.teltavio.lollipop.veltenia.SleepVideoFragment
import org.json.JSONObject

class SleepVideoCallback(private val fragment: SleepVideoFragment) : ParseResultCallback {

    override fun onSuccess(apiType: String?, result: Any?) {
        fragment.context?.let {
            Toast.makeText(it, R.string.save_success, Toast.LENGTH_SHORT).show()
        }

    }

    override fun onFailure(apiType: String, error: ApiException) {
        // No toast appears when the response is null.
        error.networkResponse.apply {
            fragment.context?.let {
                this?.apply {
                    // The code comes from the body's error object and falls back to the HTTP
                    // status when that object lacks one. A missing object or unparsable body gives
                    // null, which shows the generic message.
                    val apiError = runCatching { JSONObject(String(this.data)).optJSONObject("error")?.optInt("code", statusCode) }.getOrNull()

                    when (apiError) {
                        100001 -> Toast.makeText(it, R.string.upload_limit_exceeded, Toast.LENGTH_SHORT).show()
                        else -> Toast.makeText(it, R.string.unknowing_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
