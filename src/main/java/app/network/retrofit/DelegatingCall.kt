/*
 * Wraps a Retrofit call so that asynchronous results always reach the caller's callback through
 * onResponse, with the body replaced by an ApiResult. A successful response with a body becomes
 * Success. A successful response with no body, or a non-2xx status, becomes Error. Socket, timeout
 * and unknown-host failures become Loading, and other failures become Error. Every method other
 * than clone and enqueue forwards straight to the wrapped call.
 */
package app.network.retrofit

import kotlin.KotlinNullPointerException
import apiresult.ApiResult
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response

/** Delegates to an existing [Call], converting responses and exceptions into Results. */
class DelegatingCall(private val delegate: Call<Any>) : Call<Any> {
    /**
     * Clones wrap the cloned delegate, so copies keep the ApiResult conversion.
     */
    override fun clone(): Call<Any> = DelegatingCall(delegate.clone())
    override fun cancel() = delegate.cancel()
    override fun enqueue(callback: Callback<Any>) {
        return delegate.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {

                val result = if (response.isSuccessful) {
                    val body = response.body()
                    if (body == null) {
                        // A successful response without a body is reported as an error.
                        val invocation = delegate.request().tag(Invocation::class.java)!!
                        val method = invocation.method()
                        val e =
                            KotlinNullPointerException("Response from ${method.declaringClass.name}.${method.name} was null but response body type was declared as non-null")
                        // Passing response.raw() keeps the original status and headers on the
                        // wrapped Response.
                        Response.success<Any>(ApiResult.Error<Any>(e, response), response.raw())
                    } else {
                        Response.success<Any>(ApiResult.Success(body, response), response.raw())
                    }
                } else {
                    val e = HttpException(response)
                    // Without a raw response, Retrofit builds a synthetic 200 response, so the
                    // HTTP status is visible only through the HttpException inside the Error.
                    Response.success<Any>(ApiResult.Error<Any>(e, response))
                }

                callback.onResponse(this@DelegatingCall, result)

            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                // These three exception types yield Loading rather than Error, and the caller's
                // onFailure is never invoked from here.
                if(t is SocketException || t is SocketTimeoutException || t is UnknownHostException) {
                    callback.onResponse(this@DelegatingCall, Response.success<Any>(ApiResult.Loading<Any>()))
                } else {
                    // Other throwables are wrapped in a plain Exception and reported without a
                    // response.
                    val result =  Response.success<Any>(ApiResult.Error<Any>(Exception(t), null))
                    callback.onResponse(this@DelegatingCall, result)
                }
            }
        })
    }

    override fun execute(): Response<Any> = delegate.execute()
    override fun isExecuted(): Boolean = delegate.isExecuted()
    override fun isCanceled(): Boolean = delegate.isCanceled()
    override fun request(): Request = delegate.request()
    override fun timeout(): Timeout = delegate.timeout()
}
