/*
 * Runs the full product load for one camera as a single suspend call, writing its results into the
 * given DiarySubscriptionViewModel. It waits for the billing connection, takes the products that
 * both billing and the backend offer, refreshes babyCamera, and then drops products for cameras
 * that already hold a diary subscription. A failed connection or an empty product set puts the
 * purchase-failed string into errorMessage, while an empty cameraId returns without any message.
 */
package app.diary.subscription

import com.android.billingclient.api.ProductDetails
import com.teltavio.lollipop.R
import java.util.HashMap

/**
 * Loads the subscription products for [cameraId] and publishes those whose camera
 * has no diary subscription yet to [DiarySubscriptionViewModel.productsLiveData].
 */
internal class GetProductsCoroutine(
    private val viewModel: DiarySubscriptionViewModel,
    private val cameraId: String
) {
    suspend operator fun invoke() {
        // Wait for the billing client connection
        val isBillingConnected = viewModel.billingLifecycle.awaitConnection()
        if (!isBillingConnected) {
            viewModel.errorMessage.value = viewModel.application.getString(R.string.alert_purchase_failed)
            return
        }

        if (cameraId.isEmpty()) {
            return
        }

        // Products offered both by Google Play and the backend
        val availPrds = DiarySubscriptionViewModel.fetchProducts(viewModel)
        if (availPrds.isEmpty()) {
            viewModel.errorMessage.value = viewModel.application.getString(R.string.alert_purchase_failed)
            return
        }

        // Fetch camera info
        //
        viewModel.babyCamera = viewModel.cameraRepository.fetchCameraFromParse(cameraId)

        // Collect the camera ids that already have a diary subscription
        //
        val purchasedCameraIds: Set<String> =
            viewModel.billingLifecycle.purchases.value
            ?.filter { it.products?.run { get(0).contains("diary") } ?: false }
            ?.map {
                // Only purchases whose first product id contains "diary" reach this point, and the
                // id is read as four dot-separated parts with the camera id first. For example,
                // cam1.diary.x.y yields cam1, while an id with any other part count yields null
                // and is removed by mapNotNull.
                it.products.run {
                    val productId = get(0)
                    val arr = productId.split(".")
                    if (arr.size != 4) {
                        return@run null
                    }
                    val camera_id = arr[0]
                    camera_id
                }
        }?.mapNotNull { it }?.toSet() ?: setOf()

        purchasedCameraIds.forEach {
        }

        availPrds.run {
            val unboughtProducts: HashMap<String, ProductDetails> =  HashMap()
            this.forEach { entry ->
                val productId = entry.key
                val productDetails = entry.value

                // Offered products use the same four-part rule, and any id of another shape is
                // left out of the result.
                val arr = productId.split(".")
                if (arr.size != 4) {
                    return@forEach
                }
                val camera_id = arr[0]
                if (purchasedCameraIds.contains(camera_id)) {
                    // Already subscribed
                } else {
                    unboughtProducts[productId] = productDetails
                }
            }

            unboughtProducts.toSortedMap().entries.forEach {
            }

            // The map can be empty with no error set when every offered camera is already
            // subscribed.
            viewModel.productsLiveData.value = unboughtProducts
        }
    }
}
