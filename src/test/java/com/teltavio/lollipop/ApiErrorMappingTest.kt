package com.teltavio.lollipop

import apiresult.ApiResult
import app.api.ParseJsonUtils
import app.api.ParseRequestHeaderInterceptor
import app.json.MoshiParser
import app.network.retrofit.ResultCallAdapterFactory
import com.sun.net.httpserver.HttpServer
import errors.ApiError
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

/** How the API client turns answers and failures into results (ResultCallAdapterFactory, DelegatingCall), which session token it sends, and how error codes and error bodies are classified. */
class ApiErrorMappingTest {
    interface Api {
        @GET("r/{name}") suspend fun result(@Path("name") name: String): ApiResult<Map<String, Any>>
        @GET("r/{name}") suspend fun raw(@Path("name") name: String): Response<Map<String, Any>>
        @GET("r/{name}") suspend fun withToken(@Path("name") name: String, @Header("Custom-Session-Token") token: String): ApiResult<Map<String, Any>>
    }

    private val sentTokens = java.util.Collections.synchronizedList(mutableListOf<String?>())
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/r/") { ex ->
            sentTokens += ex.requestHeaders.getFirst("X-Parse-Session-Token")
            val (status, body) = when (ex.requestURI.path.substringAfterLast('/')) {
                "ok" -> 200 to """{"a":"b"}"""
                "taken" -> 400 to """{"code":202,"error":"Account already exists for this username."}"""
                "null" -> 200 to "null"
                else -> 200 to "{not json"
            }
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong()); ex.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @After
    fun tearDown() { server.stop(0) }

    /** As AppModules builds the app's clients (interceptor, fallback Moshi, ResultCallAdapterFactory). */
    private fun api(port: Int = server.address.port) = Retrofit.Builder().baseUrl("http://127.0.0.1:$port/")
        .client(OkHttpClient.Builder().addInterceptor(ParseRequestHeaderInterceptor("app", { "user-token" }, { "inst" }, "Android")).build())
        .addConverterFactory(MoshiConverterFactory.create(MoshiParser.fallbackMoshi))
        .addCallAdapterFactory(ResultCallAdapterFactory()).build().create(Api::class.java)

    @Test
    fun answersAndFailuresBecomeSuccessErrorOrLoading() = runBlocking {
        val ok = api().result("ok")
        assertEquals(mapOf("a" to "b"), (ok as ApiResult.Success).data)
        val refused = api().result("taken") as ApiResult.Error // an HTTP error keeps the response the managers read the code from
        assertEquals(400, (refused.exception as HttpException).code())
        assertTrue(refused.response!!.errorBody()!!.string().contains("\"code\":202"))
        val empty = api().result("null") as ApiResult.Error // a 200 without a body is no success
        assertTrue(empty.exception is KotlinNullPointerException)
        val garbled = api().result("garbled") as ApiResult.Error // any other failure: wrapped, no response
        assertNull(garbled.response)
        assertNotNull(garbled.exception!!.cause)
        val closedPort = ServerSocket(0).use { it.localPort }
        assertTrue("no connection is Loading", api(closedPort).result("ok") is ApiResult.Loading)
        val raw = api().raw("taken") // a Response-typed call is left to Retrofit's own adapter
        assertEquals(400, raw.code())
    }

    @Test
    fun aCustomSessionTokenWinsOverTheUsersToken() = runBlocking {
        api().withToken("ok", "fresh-token") // as fetchRemoteUser(sessionToken) after a log-in
        api().withToken("ok", "") // an empty one (fetchRemoteUser's default) falls back to the signed-in user's
        api().result("ok")
        assertEquals(listOf("fresh-token", "user-token", "user-token"), sentTokens)
    }

    @Test
    fun errorCodesAndErrorBodiesAreClassified() {
        ApiError.values().forEach { assertEquals(it, ApiError.fromCode(it.errorCode)) } // each code leads to its own branch
        assertEquals(ApiError.CommonError, ApiError.fromCode(209))
        val error = ParseJsonUtils.parseError(JSONObject("""{"code":205,"error":"No user found"}"""))!!
        assertEquals(205, error.code); assertEquals("No user found", error.reason)
        assertEquals("message only", ParseJsonUtils.parseError(JSONObject("""{"error":"message only"}"""))?.reason)
        assertNull("a result is no error", ParseJsonUtils.parseError(JSONObject("""{"result":{"status":"success"}}""")))
        assertNull(ParseJsonUtils.parseError(null))
    }
}
