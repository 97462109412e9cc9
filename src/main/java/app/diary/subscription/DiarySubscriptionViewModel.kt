/*
 * Backs the diary subscription purchase screen by listing subscription products and starting the
 * billing flow for one of them. The init block wires up the camera repository, a CareRemoteSource
 * from Koin and a BillingClientLifecycle, and exposes that lifecycle's purchase result and
 * connection state as this view model's LiveData. fetchProducts asks the billing client for every
 * product, stores that map in productsByPlan, and then keeps only the ids the backend returns for
 * the signed-in user's email. Backend and offer-token problems are reported through errorMessage.
 * onCleared ends the billing connection, so the billing lifecycle lasts exactly as long as the
 * view model.
 */
package app.diary.subscription

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.CameraRepository
import telemetry.PlaybackEventReporter
import app.manager.ParsePrimaryUserManager
import app.camerasettings.plans.CareRemoteSource
import app.camerasettings.plans.fetchSubscriptionProduct
import org.koin.java.KoinJavaComponent
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.teltavio.lollipop.LollipopApplication
import com.teltavio.lollipop.data.SubscriptionProduct
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.purchase.BillingClientLifecycle
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.HashMap

/**
 * The cameraId constructor parameter is not stored; every method that needs a camera takes its own
 * cameraId argument.
 */
class DiarySubscriptionViewModel(
    cameraId: String,
    val application: LollipopApplication,
    private val userSession: ParsePrimaryUserManager
) : ViewModel() {
    private val subscriptionRepository: CareRemoteSource
    val cameraRepository: CameraRepository

    var babyCamera: LollipopContent.BabyCamera? = null

    public val billingLifecycle: BillingClientLifecycle

    /**
     * Holds every product the billing client reports, keyed so that the backend's plan productId
     * can look it up; fetchProducts replaces it on each call.
     */
    var productsByPlan: HashMap<String, ProductDetails> = HashMap<String, ProductDetails>()
    /**
     * Receives the filtered product map; getProducts here and GetProductsCoroutine both write to
     * it, so whichever finishes last sets what observers see.
     */
    var productsLiveData: MutableLiveData<HashMap<String, ProductDetails>> = MutableLiveData<HashMap<String, ProductDetails>>()

    val purchaseResultLiveData: MutableLiveData<Triple<Purchase?, Boolean, String>>

    val billingConnected: MutableLiveData<Boolean>

    var errorMessage: MutableLiveData<String> = MutableLiveData<String>()

    init {
        // Init everything
        //
        val application = this.application

        cameraRepository = application.recordingRepository
        // Resolved from the Koin container at construction, so a CareRemoteSource definition must
        // be registered before this view model is created.
        subscriptionRepository = KoinJavaComponent.get(CareRemoteSource::class.java)

        // Launch Google Play IAP lifecycle
        //
        billingLifecycle = BillingClientLifecycle(application)

        // These two are assigned after billingLifecycle is built because they are the same
        // LiveData instances that lifecycle owns, not separate ones.
        purchaseResultLiveData = billingLifecycle.purchaseResult
        billingConnected = billingLifecycle.connectionState
    }

    /**
     * Sends one telemetry event tagged with the camera id, whose JSON payload carries only the
     * "message" field.
     */
    fun logMessage(cameraId: String, message: String) {
        PlaybackEventReporter.getInstance(application).run {
            val payload = JSONObject()
            payload.put("message", message)
            this.sendEvent(cameraId, "in_app_purchase_ai_diary_message", payload)
        }
    }

    /**
     * Returns null in two ways: on an HTTP error it first writes "code: message" to errorMessage
     * (for example "404: Not Found"), while on a thrown exception it returns null without setting
     * any message. A missing user or email is sent as an empty string.
     */
    private suspend fun getProductsFromBackend(): SubscriptionProduct? {
        return try {
            val userRepo = subscriptionRepository
            val result = userRepo.fetchSubscriptionProduct(userSession.currentUser?.email ?: "")
            if (result.isSuccessful) {
                result.body() as SubscriptionProduct
            } else {
                errorMessage.value = "${result.code()}: ${result.message()}"
                null
            }
        } catch (exception: Exception) {
            null
        }
    }

    /**
     * Loads this camera and the products on sale for it; productsLiveData gets the products both
     * Google Play and the backend offer.
     */
    fun getProducts(cameraId: String) {
        viewModelScope.launch {
            // A failed camera lookup leaves babyCamera null, and the product load continues
            // anyway.
            babyCamera = runCatching { cameraRepository.getCurrentUser(cameraId) }.getOrNull()
            productsLiveData.value = fetchProducts(this@DiarySubscriptionViewModel)
        }
    }

    override fun onCleared() {
        // Release the billing client connection
        billingLifecycle.endConnection()
    }

    // ---------------------------------------------------------------------
    // UI ACTION HANDLERS
    // ---------------------------------------------------------------------
    fun launchBillingFlow(activity: Activity, cameraId: String, productDetails: ProductDetails) {
        viewModelScope.launch {
            // Only the first subscription offer is used. A null offer list or a null token becomes
            // an empty string, which stops the flow and sets an error message.
            val offerToken: String =
                productDetails.subscriptionOfferDetails?.get(0)?.offerToken ?: ""
            if (offerToken.isEmpty()) {
                errorMessage.value = "offerToken is empty..."
                return@launch
            }

            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    // retrieve a value for "productDetails" by calling queryProductDetails()
                    .setProductDetails(productDetails)
                    // to get an offer token, call ProductDetails.subscriptionOfferDetails()
                    .setOfferToken(offerToken)
                    .build()
            )

            // Set the parameters for the offer that will be presented
            // in the billing flow
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(userSession.currentUser?.email ?: "")
                .setObfuscatedProfileId(cameraId)
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // Launch the billing flow
            billingLifecycle.launch(activity, billingFlowParams)
        }
    }

    companion object {
        /**
         * Overwrites viewModel.productsByPlan with the full billing map as a side effect, then
         * returns a new map containing only the backend-approved entries.
         */
        suspend fun fetchProducts(viewModel: DiarySubscriptionViewModel): HashMap<String, ProductDetails> {
            var newDetails: HashMap<String, ProductDetails> = HashMap<String, ProductDetails>()

            // Collect all the products on sale
            //
            viewModel.productsByPlan = viewModel.billingLifecycle.queryProductMap()
            viewModel.productsByPlan.forEach { (plan, onePlan) ->
            }

            // Keep only the products that the backend offers
            val product = viewModel.getProductsFromBackend()
            // Example: if the billing client knows ids a, b and c and the backend returns plans b
            // and d, the result holds only b, because d has no billing details and is skipped
            // through continue. If the backend call fails, the result is empty.
            product?.run {
                for (prd in this.result) {
                    val productDetail = viewModel.productsByPlan[prd.plan.productId] ?: continue
                    newDetails[prd.plan.productId] = productDetail
                }
            }

            return newDetails
        }
    }
}
