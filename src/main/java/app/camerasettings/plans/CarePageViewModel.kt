/*
 * Backs the care plan purchase screen by joining Google Play Billing state with the plans the
 * backend offers for the current user. Purchases, purchase results, connection state and response
 * codes are exposed straight from the shared BillingClientLifecycle, which is created here and
 * released in onCleared. getProducts first fills gpProductDetails from the store and then keeps
 * only the products the backend also lists. Backend failures reach the screen through
 * toastMessageLiveData. Plan comparisons and purchase checks read selectedBabyCamera, so the
 * screen must set it before calling them.
 */
package app.camerasettings.plans

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.manager.ParsePrimaryUserManager
import org.koin.java.KoinJavaComponent
import app.repository.CameraRepository
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.teltavio.lollipop.data.SubscriptionProduct
import com.teltavio.lollipop.provider.LollipopContent
import com.teltavio.lollipop.purchase.BillingClientLifecycle
import com.teltavio.lollipop.purchase.CarePageActivity
import org.json.JSONObject
import telemetry.PlaybackEventReporter

class CarePageViewModel(
    application: Application,
    val planRepository: CameraRepository,
    private val careRemoteSource: SubscriptionRepository
) : ViewModel() {
    val logTag = CarePageViewModel::class.java.simpleName
    private val appContext = application
    /**
     * The user manager is resolved from Koin only on first access, through userSession or
     * getProductsFromBackend, not when the view model is built.
     */
    private val userSessionLazy: Lazy<ParsePrimaryUserManager> = KoinJavaComponent.inject<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java)

    // Released in onCleared().
    val billingLifecycle = BillingClientLifecycle(application)

    /**
     * These LiveData objects are the billing lifecycle's own instances, so observers see its
     * updates with no copying here.
     */
    val purchasesLiveData: MutableLiveData<List<Purchase>> = billingLifecycle.purchases
    var productDetailsCache: HashMap<String, ProductDetails> = HashMap()
    val purchaseResultLiveData = billingLifecycle.purchaseResult
    val billingConnectedLiveData = billingLifecycle.billingConnected
    var toastMessageLiveData = MutableLiveData<String>()
    var selectedBabyCamera: LollipopContent.BabyCamera? = null
    var lastPlanIndex: Int = -1
    var gpProductDetails = HashMap<String, ProductDetails>()
    val billingResponseCodeLiveData = billingLifecycle.billingResponseCode
    val carePlanLiveData = MutableLiveData<PlanType>()
    val application: Application get() = appContext
    val userSession: ParsePrimaryUserManager get() = userSessionLazy.value
    val _toastMessageLiveData get() = toastMessageLiveData

    fun getCurrentSubscription(cameraId: String) {
        // The lookup runs in viewModelScope, so it is cancelled when the view model is cleared.
        viewModelScope.launch { GetCurrentSubscription(this@CarePageViewModel, cameraId).run() }
    }

    suspend fun loadGpProductDetails(): HashMap<String, ProductDetails> = getProducts()

    /**
     * Runs synchronously on the caller's thread; the activity is passed along to
     * LaunchBillingFlowAction.
     */
    fun startBillingProcess(productDetails: ProductDetails, cameraId: String, activity: CarePageActivity) =
        LaunchBillingFlowAction(this, productDetails, cameraId, activity).run()

    // get the product details
    suspend fun getProducts(): HashMap<String, ProductDetails> {
        val result = HashMap<String, ProductDetails>()
        // Only store products whose id starts with "gp" are kept in gpProductDetails; entries from
        // earlier calls are overwritten but never removed.
        val productDetailsHashMap = billingLifecycle.queryProductDetails()
        for ((productId, productDetail) in productDetailsHashMap) {
            if (productId.startsWith("gp")) {
                gpProductDetails[productId] = productDetail
            }
        }
        // A backend plan appears in the result only if the store also returned details for its
        // productId. For example, if the store has gp_a and gp_b and the backend lists gp_b and
        // gp_c, the result holds only gp_b.
        getProductsFromBackend()?.let { products ->
            products.result.forEach {
                if (it.plan.productId.startsWith("gp")) {
                    gpProductDetails[it.plan.productId]?.let { pd ->
                        result[it.plan.productId] = pd
                    }
                }
            }
        }
        // The result is empty when the backend call fails, because getProductsFromBackend then
        // returns null.
        return result
    }

    private suspend fun getProductsFromBackend(): SubscriptionProduct? {
        return try {
            val userSession = userSessionLazy.value
            // With no signed-in user, the request is sent with an empty email.
            val email = userSession.currentUser?.email ?: ""
            val response = careRemoteSource.fetchSubscriptionProduct(email)
            if (response.isSuccessful) {
                response.body() as SubscriptionProduct
            } else {
                // A non-success HTTP response shows as a toast such as "404: Not Found" and yields
                // null.
                toastMessageLiveData.postValue("${response.code()}: ${response.message()}")
                null
            }
        } catch (e: Exception) {
            // Any exception, including a failed cast of the body, also yields null without a
            // toast.
            null
        }
    }

    // check if this camera has a gp product subscription
    fun hasGpPurchaseForCamera(): Boolean {
        // With no purchases loaded, the loop is skipped and the result is false.
        // selectedBabyCamera must be non-null whenever there is a purchase to check, and only the
        // first product id of each purchase is tested.
        purchasesLiveData.value?.forEach { p ->
            if (p.accountIdentifiers?.obfuscatedAccountId == selectedBabyCamera!!.mUid && p.products[0].startsWith("gp")) {
                return true
            }
        }
        return false
    }

    // Returns -1 for an unknown tier or the same tier, otherwise 3, 5 or 6 depending on the pair and the store
    fun comparePlanTier(planTier1: String, planTier2: String, isOnGooglePlay: Boolean): Int {
        // "breath_care", "elite_care" and "ultra_care" all map to index 0, so comparing any two of
        // them returns -1, the same as comparing a tier with itself.
        val index1 = getPlanTierIndex(planTier1)
        val index2 = getPlanTierIndex(planTier2)

        if (index1 == -1 || index2 == -1) {
            return -1 // Invalid plan tier
        }

        // The row is the first tier and the column the second. For example, "l2" against "l3"
        // gives row 1, column 2, which is 3 on Google Play and 5 otherwise, while "l3" against
        // "l2" gives 6 in both tables.
        return if (isOnGooglePlay) {
            listOf(
                listOf(-1, 3, 3),
                listOf(6, -1, 3),
                listOf(6, 6, -1)
            )[index1][index2]
        } else {
            listOf(
                listOf(-1, 5, 5),
                listOf(6, -1, 5),
                listOf(6, 6, -1)
            )[index1][index2]
        }
    }

    private fun getPlanTierIndex(planTier: String): Int {
        return when (planTier) {
            "breath_care" -> 0
            "l2" -> 1
            "l3" -> 2
            "elite_care" -> 0
            "ultra_care" -> 0
            else -> -1 // Invalid plan tier
        }
    }

    // report an in-app purchase message event
    fun logPurchaseMessage(cameraId: String, message: String, callerFrom: String = "") {
        // The event carries the message and the caller, and callerFrom is sent as an empty string
        // when it is omitted.
        val eventReporter = PlaybackEventReporter.getInstance(appContext)
        val property = JSONObject()
        property.put("message", message)
        property.put("callerFrom", callerFrom)

        eventReporter.sendEvent(cameraId, "in_app_purchase_message", property)
    }

    /**
     * Same as logPurchaseMessage with the default callerFrom.
     */
    fun logPurchaseMessageDefault(cameraId: String, message: String) = logPurchaseMessage(cameraId, message)

    public override fun onCleared() {
        billingLifecycle.release()
    }
}
