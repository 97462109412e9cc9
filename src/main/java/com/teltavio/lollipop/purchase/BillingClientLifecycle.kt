/*
 * Wraps a BillingClient for subscriptions and reports most outcomes through LiveData rather than
 * return values; only the suspend calls return results. startConnection turns Play's setup
 * callback into a Boolean and, on success, loads the current subscriptions into purchases.
 * queryProductDetails reuses that connection, asks the backend which product ids it sells, then
 * asks Play for their details. launchBillingFlow opens the Play purchase sheet, and Play answers
 * later through onPurchasesUpdated, which hands each completed purchase to
 * RegisterPurchasesAction. Every failed billing call lands in _errorLiveData tagged with the
 * call's name.
 */
package com.teltavio.lollipop.purchase

import android.app.Activity
import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.camerasettings.plans.CareRemoteSource
import app.camerasettings.plans.RegisterPurchasesAction
import app.camerasettings.plans.fetchSubscriptionProduct
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.java.KoinJavaComponent
import kotlin.coroutines.resume

/**
 * Google Play Billing client of one screen: connects, lists the store's subscriptions and the
 * user's purchases, launches the purchase flow, and registers each new purchase with the backend.
 * Nothing is owned until Play reports a purchase.
 */
class BillingClientLifecycle(application: Application) : PurchasesUpdatedListener, PurchaseHistoryResponseListener {

    /**
     * Built with this object as its purchase listener, so onPurchasesUpdated receives the result
     * of every flow launched through this client; enablePendingPurchases lets Play return
     * purchases still awaiting payment.
     */
    val billingClient: BillingClient = BillingClient.newBuilder(application)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    /**
     * Resolved from Koin on first use only, so nothing is looked up until product details are
     * queried or a purchase is registered.
     */
    val careRemoteSource: CareRemoteSource by lazy { KoinJavaComponent.get<CareRemoteSource>(CareRemoteSource::class.java) }

    /** The user's active subscriptions, as Play lists them. */
    val purchases = MutableLiveData<List<Purchase>>()

    /** Backend registration of a purchase: (purchase, success, failure message). */
    val _purchaseResultLiveData = MutableLiveData<Triple<Purchase?, Boolean, String>>()
    val purchaseResult get() = _purchaseResultLiveData

    /** true while a purchase is being registered with the backend. */
    val _billingConnectedLiveData = MutableLiveData<Boolean>()
    /**
     * Both names return the same LiveData object as _billingConnectedLiveData, so observers of
     * either see the same values.
     */
    val billingConnected get() = _billingConnectedLiveData
    val connectionState get() = _billingConnectedLiveData

    /** Failed billing calls: (call, result). */
    val _errorLiveData = MutableLiveData<Pair<String, BillingResult>>()
    /**
     * billingError, purchaseResults and getBillingStatus all return _errorLiveData itself; an
     * observer of any of them sees every error pair.
     */
    val billingError get() = _errorLiveData
    val purchaseResults get() = _errorLiveData
    fun getBillingStatus() = _errorLiveData

    /** Log lines of the billing calls. */
    val billingMessages = MutableLiveData<String>()

    /** Number of subscriptions in the user's purchase history (0: the free trial applies). */
    val billingResponseCode = MutableLiveData<Int>()

    /** Connects to Play; true once the client is ready. */
    suspend fun startConnection(): Boolean = suspendCancellableCoroutine { cont ->
        billingClient.startConnection(object : BillingClientStateListener {
            // Both callbacks check cont.isActive because the listener can fire again later, for
            // example a disconnect after setup, and resuming a continuation twice throws.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                billingMessages.postValue("onBillingSetupFinished() $billingResult")
                val ok = billingResult.responseCode == BillingClient.BillingResponseCode.OK
                // The subscriptions request is asynchronous, so purchases updates some time after
                // this call resumes with true.
                if (ok) queryPurchases() else _errorLiveData.postValue(Pair("startConnection()", billingResult))
                if (cont.isActive) cont.resume(ok)
            }

            override fun onBillingServiceDisconnected() {
                billingMessages.postValue("onBillingServiceDisconnected()")
                // A disconnect before setup finishes resumes with false; a later one only posts
                // the message.
                if (cont.isActive) cont.resume(false)
            }
        })
    }

    /**
     * Reuses a ready client; otherwise waits for setup, so callers get false rather than an
     * exception when Play is unreachable.
     */
    suspend fun ensureConnected(): Boolean = billingClient.isReady || startConnection()

    suspend fun awaitConnection(): Boolean = ensureConnected()

    fun endConnection() {
        if (billingClient.isReady) billingClient.endConnection()
    }

    fun release() = endConnection()

    private fun queryPurchases() {
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        // An OK result replaces purchases wholesale; an error leaves the previous list in place.
        billingClient.queryPurchasesAsync(params) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) purchases.postValue(list)
            else _errorLiveData.postValue(Pair("queryPurchases()", billingResult))
        }
    }

    /** Store details of the subscriptions the backend sells, by product id; empty when Play is not reachable. */
    suspend fun queryProductDetails(): HashMap<String, ProductDetails> {
        val result = HashMap<String, ProductDetails>()
        if (!ensureConnected()) return result
        // Without a signed-in user, an empty email is sent to the backend.
        val email = careRemoteSource.userSession.currentUser?.email ?: ""
        // Null when the response has no body or no result, and the method then returns the empty
        // map. For example, plans with ids "a" and "b" give [a, b], one SUBS product per id.
        val productIds = careRemoteSource.fetchSubscriptionProduct(email).body()?.result?.map { it.plan.productId }
        if (productIds.isNullOrEmpty()) return result
        val params = QueryProductDetailsParams.newBuilder().setProductList(productIds.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(BillingClient.ProductType.SUBS).build()
        }).build()
        // The map is filled inside the callback before resuming, so after a Play error the caller
        // gets an empty map and the error goes to _errorLiveData.
        return suspendCancellableCoroutine { cont ->
            billingClient.queryProductDetailsAsync(params) { billingResult, list ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) list.forEach { result[it.productId] = it }
                else _errorLiveData.postValue(Pair("queryProductDetails()", billingResult))
                if (cont.isActive) cont.resume(result)
            }
        }
    }

    suspend fun queryProductMap(): HashMap<String, ProductDetails> = queryProductDetails()

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams) {
        val billingResult = billingClient.launchBillingFlow(activity, params)
        // This only tells whether the sheet opened; the purchase itself arrives later in
        // onPurchasesUpdated.
        billingMessages.postValue("launchBillingFlow() $billingResult")
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK)
            _errorLiveData.postValue(Pair("launchBillingFlow()", billingResult))
    }

    fun launch(activity: Activity, params: BillingFlowParams) = launchBillingFlow(activity, params)

    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        billingMessages.postValue("onPurchasesUpdated() $billingResult")
        // A purchase the user cancels also arrives here with a non-OK code and is posted as an
        // error like any other.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK || list == null) {
            _errorLiveData.postValue(Pair("onPurchasesUpdated()", billingResult))
            return
        }
        // Posts the whole list, pending purchases included; only PURCHASED ones are registered
        // below.
        purchases.postValue(list)
        list.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }.forEach { purchase ->
            val cameraId = purchase.accountIdentifiers?.obfuscatedProfileId ?: ""
            // Each registration runs in its own new main-thread scope, not tied to any screen, and
            // sends only the purchase's first product.
            MainScope().launch {
                RegisterPurchasesAction(this@BillingClientLifecycle, cameraId, purchase.products[0], purchase.purchaseToken, purchase).run()
            }
        }
    }

    override fun onPurchaseHistoryResponse(billingResult: BillingResult, list: MutableList<PurchaseHistoryRecord>?) {
        // On OK, a null list is counted as 0.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) billingResponseCode.postValue(list?.size ?: 0)
        else _errorLiveData.postValue(Pair("queryPurchaseHistory()", billingResult))
    }
}
