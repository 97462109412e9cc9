/*
 * Reports the body type the factory found and wraps each call in DelegatingCall.
 */
package app.network.retrofit

import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

class ResultCallAdapter(private val responseType: Type) : CallAdapter<Any, Any> {
    override fun responseType(): Type = responseType

    override fun adapt(call: Call<Any>): Any = DelegatingCall(call)
}
