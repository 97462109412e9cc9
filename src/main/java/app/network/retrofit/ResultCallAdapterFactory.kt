package app.network.retrofit

import apiresult.ApiResult
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.squareup.moshi.Types
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * A Call Adapter Factory that returns a Call adapter that acts on responses and handles retrofit
 * and server errors.
 */
class ResultCallAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        val rawReturnType = getRawType(returnType)
        // Returning null lets Retrofit try the other registered factories.
        return when {
            rawReturnType == Call::class.java -> {
                // A raw Call fails here with IllegalArgumentException.
                require(returnType is ParameterizedType) {
                    "Call return type must be parameterized as Call<Foo> or Call<? extends Foo>"
                }
                val containerType = Types.getRawType(returnType.actualTypeArguments.first())

                when {
                    // Matches when the type argument is a parameterized ApiResult or a supertype of it.
                    containerType.isAssignableFrom(ApiResult::class.java) &&
                        returnType.actualTypeArguments.first() is ParameterizedType -> {
                        // Call<ApiResult<User>> and Call<ApiResult<? extends User>> give User,
                        // while a raw ApiResult is left to the other factories.
                        val bodyType = getParameterUpperBound(0, returnType.actualTypeArguments.first() as ParameterizedType)
                        ResultCallAdapter(bodyType)
                    }
                    else -> null
                }
            }
            else -> null
        }
    }
}
