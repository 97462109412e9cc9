/*
 * Registers one store purchase with the backend for a camera and reports the outcome through the
 * billing lifecycle's live data. Only the network call runs on the IO dispatcher. The live data
 * values are set directly, so the caller must be on the main thread.
 */
package app.camerasettings.plans

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.teltavio.lollipop.purchase.BillingClientLifecycle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RegisterPurchasesAction(
    private val lifecycle: BillingClientLifecycle,
    private val cameraId: String,
    private val productId: String,
    private val token: String,
    private val purchase: Purchase
) {
    suspend fun run() {
        try {
            lifecycle._billingConnectedLiveData.value = true

            val response = withContext(Dispatchers.IO) {
                lifecycle.careRemoteSource.registerPurchase(cameraId, productId, token)
            }

            // An unsuccessful response posts the purchase with false and the error body's text. A
            // missing body becomes the text null.
            if (!response.isSuccessful) {
                val errorString = response.errorBody()?.string().toString()
                response.code()

                lifecycle._purchaseResultLiveData.value = Triple(purchase, false, errorString)
                return
            }

            response.body().toString()

            // Success posts the purchase with true and an empty message.
            lifecycle._purchaseResultLiveData.value = Triple(purchase, true, "")
        } catch (e: Exception) {
            // Any failure is reported as a network error
            val errorResult = BillingResult.newBuilder()
                .setResponseCode(12)
                .setDebugMessage("")
                .build()
            lifecycle._errorLiveData.value = Pair("registerPurchases()", errorResult)
        }
    }
}
