package app.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Stamps each request to the analytics server with that server's application id.
 */
object SleepReportInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(
        chain.request().newBuilder()
            .addHeader("X-Parse-Application-Id", AnalyticsApi.SIGNATURE)
            .build()
    )
}
