package app.camerasettings.plans

/**
 * The subscription store that the care-page view models get from Koin: CareRemoteSource, with the
 * calls its request classes make.
 */
typealias SubscriptionRepository = CareRemoteSource

suspend fun CareRemoteSource.fetchSubscriptionProduct(email: String) =
    FetchSubscriptionProductRequest(this).fetchSubscriptionProduct(email)

suspend fun CareRemoteSource.verifyEmail(token: String) = VerifyEmailRequest(this).verifyEmail(token)

suspend fun CareRemoteSource.registerPurchase(cameraId: String, productId: String, token: String) =
    RegisterSubscriptionRequest(this).registerStoreSubscription(cameraId, productId, token)

suspend fun CareRemoteSource.subscription(subscriptionId: String) =
    FetchSubscriptionInfoRequest(this).getSubscriptionInfo(subscriptionId)
