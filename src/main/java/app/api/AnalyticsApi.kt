/*
 * Declares one analytics endpoint that posts a caller-built body to the x_app_analytics class, and
 * exposes a SignatureUtils value, computed once, through its companion.
 */
package app.api

import com.teltavio.lollipop.utils.SignatureUtils
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface AnalyticsApi {

    companion object AnalyticsApiHolder {
        val SIGNATURE = SignatureUtils.sbSB3()
    }

    /**
     * This method does not suspend. The returned Call sends nothing until execute or enqueue runs,
     * and a Call can run only once.
     */
    @POST("classes/x_app_analytics")
    fun sendAnalyticsEvent(@Body body: RequestBody): Call<ResponseBody>
}
