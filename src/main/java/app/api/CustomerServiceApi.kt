/*
 * Declares one suspend endpoint that posts a caller-built body to sendCustomerServiceMail. It
 * returns a Retrofit Response, so callers check isSuccessful. The companion keeps a SignatureUtils
 * value computed once on first access.
 */
package app.api

import com.teltavio.lollipop.data.SubscriptionContactUs
import com.teltavio.lollipop.utils.SignatureUtils
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface CustomerServiceApi {

    @POST("sendCustomerServiceMail")
    suspend fun sendCustomerServiceMail(@Body body: RequestBody): Response<SubscriptionContactUs>

    companion object CustomerServiceApiHolder {
        val SIGNATURE = SignatureUtils.uZCBz()
    }
}
