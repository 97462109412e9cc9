package app.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stamps each request to the store server with that server's application id.
 */
object AppIdInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder()
            .addHeader("X-Parse-Application-Id", SubscriptionApi.signature)
            .build()
    )
}
