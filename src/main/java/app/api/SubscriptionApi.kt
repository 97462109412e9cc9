/*
 * Declares Retrofit suspend calls that POST to three functions endpoints. Two take a raw request
 * body and return a subscription product or subscription info. The third posts an acknowledgement
 * object and returns a string-keyed map. Each result comes back as a Retrofit Response, so callers
 * check for success themselves.
 */
package app.api

import com.teltavio.lollipop.data.SubscriptionAcknowledgement
import com.teltavio.lollipop.data.SubscriptionInfo
import com.teltavio.lollipop.data.SubscriptionProduct
import com.teltavio.lollipop.utils.SignatureUtils
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface SubscriptionApi {

    @POST("functions/fetchSubscriptionProduct")
    suspend fun fetchSubscriptionProduct(@Body body: RequestBody): Response<SubscriptionProduct>

    @POST("functions/getSubscriptionInfo")
    suspend fun getSubscriptionInfo(@Body body: RequestBody): Response<SubscriptionInfo>

    @POST("functions/createSubscriptionByGooglePlay")
    suspend fun createSubscriptionByGooglePlay(
        @Body body: SubscriptionAcknowledgement
    ): Response<Map<String, Any>>

    companion object Constants {
        @JvmField
        val signature = SignatureUtils.uZCBz()
    }
}
