/*
 * Declares the main Retrofit endpoints for babies, family diaries, video summaries, cameras,
 * installations, phrases, events, users, sessions, OTP functions and Parse batch requests. Methods
 * mix three result styles. ApiResult wraps the outcome. A Retrofit Response carries error statuses
 * without throwing. A bare body type makes Retrofit throw HttpException on non-2xx replies and
 * IOException on network failure. User endpoints default their Custom-Session-Token header to
 * UserSessionTokenProvider, which reads the manager held lazily in this companion, so the token is
 * taken fresh at each call.
 */
package app.api

import app.manager.ParsePrimaryUserManager
import org.koin.java.KoinJavaComponent
import apiresult.ApiResult
import com.teltavio.lollipop.apis.postbody.FeatureLabFeedbackBody
import com.teltavio.lollipop.apis.postbody.FinishEnableOtpPostBody
import com.teltavio.lollipop.apis.postbody.FinishLoginV2PostBody
import com.teltavio.lollipop.apis.postbody.LoginV2PostBody
import com.teltavio.lollipop.apis.postbody.ParsePrimaryInstallationPostBody
import com.teltavio.lollipop.apis.postbody.ParsePrimaryPostBody
import com.teltavio.lollipop.apis.postbody.ParsePrimaryUserPostBody
import com.teltavio.lollipop.apis.postbody.ResendEnableOtpPostBody
import com.teltavio.lollipop.apis.postbody.ResendLoginOtpPostBody
import com.teltavio.lollipop.apis.postbody.SignUpPostBody
import com.teltavio.lollipop.apis.postbody.UserNameAndPasswordPostBody
import com.teltavio.lollipop.apis.response.FeatureLabResponse
import com.teltavio.lollipop.apis.response.FinishLoginV2Response
import com.teltavio.lollipop.apis.response.LoginV2Response
import com.teltavio.lollipop.apis.response.MqttKeyResponse
import com.teltavio.lollipop.apis.response.ParsePrimaryInstallationResponse
import com.teltavio.lollipop.apis.response.ParseQueryResponse
import com.teltavio.lollipop.apis.response.ParseResultStatusResponse
import com.teltavio.lollipop.apis.response.StartEnableOtpResponse
import com.teltavio.lollipop.apis.response.UserInstallationListResponse
import com.teltavio.lollipop.data.Baby
import com.teltavio.lollipop.data.BreathServer
import com.teltavio.lollipop.data.CameraVersion
import com.teltavio.lollipop.data.CreateBabyRequest
import com.teltavio.lollipop.data.CreateBabyResponse
import com.teltavio.lollipop.data.CreateCameraRequest
import com.teltavio.lollipop.data.CreateCameraResponse
import com.teltavio.lollipop.data.DiaryCreationPutBody
import com.teltavio.lollipop.data.DiaryCreationRequest
import com.teltavio.lollipop.data.DiaryCreationResponse
import com.teltavio.lollipop.data.DiaryQuotaRequest
import com.teltavio.lollipop.data.DiaryQuotaResponse
import com.teltavio.lollipop.data.DiarySignUrlRequest
import com.teltavio.lollipop.data.DiarySignUrlResponse
import com.teltavio.lollipop.data.EmailVerificationResponse
import com.teltavio.lollipop.data.FamilyDiaryResponse
import com.teltavio.lollipop.data.InspirePhraseResponse
import com.teltavio.lollipop.data.LikePhraseBatchRequest
import com.teltavio.lollipop.data.LikePhraseBatchResponse
import com.teltavio.lollipop.data.LikePhraseRequest
import com.teltavio.lollipop.data.LikePhraseResponse
import com.teltavio.lollipop.data.ParseBatchResponse
import com.teltavio.lollipop.data.ParsePrimaryInstallation
import com.teltavio.lollipop.data.ParsePrimaryUser
import com.teltavio.lollipop.data.Photo
import com.teltavio.lollipop.data.SavedPhraseResponse
import com.teltavio.lollipop.data.Video
import com.teltavio.lollipop.data.VideoSummary
import com.teltavio.lollipop.data.VideoSummarySchedule
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface ServerApi {
    /**
     * SERVICE is explicitly typed as Lazy, and Koin resolves ParsePrimaryUserManager on its first
     * .value read. UserSessionTokenProvider and UserInstallationIdProvider read it on every
     * invoke, so Koin must be started before any call that relies on a default header.
     */
    companion object ServerApiHolder {
        // User manager shared by the session token and installation id providers
        val SERVICE: Lazy<ParsePrimaryUserManager> = KoinJavaComponent.inject<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java)
    }

    /**
     * Returns a Retrofit Response. An error status arrives with isSuccessful false and a null body
     * instead of an exception, so callers must check it.
     */
    @GET("classes/family_diary")
    suspend fun getFamilyDiaries(
        @Query("where") query: String,
        @Query("order") order: String,
        @Query("limit") limit: Int
    ): Response<FamilyDiaryResponse>

    /**
     * No where or limit is sent, so the server's default limit bounds the returned list.
     */
    @GET("classes/baby")
    suspend fun getBabies(): ApiResult<ParseQueryResponse<Baby>>

    @DELETE("classes/baby/{id}")
    suspend fun deleteBaby(@Path("id") objectId: String): ApiResult<ResponseBody>

    /**
     * The body is a caller-built RequestBody, sent without going through the converter.
     */
    @PUT("classes/baby/{id}")
    suspend fun updateBaby(
        @Path("id") objectId: String,
        @Body body: RequestBody
    ): ApiResult<ResponseBody>

    /**
     * Creation goes through a server function with a typed body rather than a POST to
     * classes/baby.
     */
    @POST("functions/createBaby")
    suspend fun createBaby(@Body body: CreateBabyRequest): ApiResult<CreateBabyResponse>

    /**
     * Unlike the other PUTs here, this takes a typed body, and the reply is parsed into
     * DiaryCreationPutBody.Updated.
     */
    @PUT("classes/family_diary/{objectId}")
    suspend fun updateFamilyDiary(
        @Path("objectId") objectId: String,
        @Body putBody: DiaryCreationPutBody
    ): ApiResult<DiaryCreationPutBody.Updated>

    /**
     * Returns a Response rather than ApiResult, unlike deleteBaby, so callers test the status
     * themselves.
     */
    @DELETE("classes/family_diary/{id}")
    suspend fun deleteFamilyDiary(@Path("id") objectId: String): Response<ResponseBody>

    /**
     * Posts with no body and parses the reply into UserInstallationListResponse.
     */
    @POST("functions/getInstallation")
    suspend fun getUserInstallations(): ApiResult<UserInstallationListResponse>

    /**
     * Returns the parsed body directly. A non-2xx reply makes Retrofit throw HttpException and a
     * network failure throws IOException, so callers need try/catch.
     */
    @GET("classes/video_summary")
    suspend fun getVideoSummaries(
        @Query("where") query: String,
        @Query("order") order: String,
        @Query("limit") limit: Int,
    ): ParseQueryResponse<VideoSummary>

    /**
     * Caller-built body. A failed status comes back inside the Response instead of being thrown.
     */
    @PUT("classes/video_summary/{id}")
    suspend fun updateVideoSummary(
        @Path("id") objectId: String,
        @Body body: RequestBody): Response<ResponseBody>

    /**
     * Bare return type, so failures throw as described for getVideoSummaries.
     */
    @GET("classes/video_summary_schedule")
    suspend fun getVideoSummarySchedules(
        @Query("where") query: String
    ): ParseQueryResponse<VideoSummarySchedule>

    @PUT("classes/video_summary_schedule/{id}")
    suspend fun updateVideoSummarySchedule(
        @Path("id") objectId: String,
        @Body body: RequestBody): Response<ResponseBody>

    /**
     * Returns a Response, so a failed delete is reported through isSuccessful rather than thrown.
     */
    @DELETE("classes/video_summary_schedule/{id}")
    suspend fun deleteVideoSummarySchedule(@Path("id") objectId: String): Response<ResponseBody>

    /**
     * Takes no query parameters and returns the class up to the server's default limit. Failures
     * throw.
     */
    @GET("classes/breath_server")
    suspend fun getBreathServers(): ParseQueryResponse<BreathServer>

    /**
     * Same shape as getBreathServers: no parameters, bare body, and failures throw.
     */
    @GET("classes/cam_version")
    suspend fun getCameraVersions(): ParseQueryResponse<CameraVersion>

    @GET("classes/lab_feature")
    suspend fun getLabFeatures(
        @Query("where") query: String
    ): ApiResult<FeatureLabResponse>

    /**
     * The converter serializes the map as one object of string keys and string values.
     */
    @POST("functions/getCameraMQTTKeyLink")
    suspend fun getCameraMqttKey(@Body body: Map<String, String>): ApiResult<MqttKeyResponse>

    /**
     * Bare body type, so failures throw. order and limit work as in getFamilyDiaries.
     */
    @GET("classes/photo")
    suspend fun getPhotos(
        @Query("where") query: String,
        @Query("order") order: String,
        @Query("limit") limit: Int,
    ): ParseQueryResponse<Photo>

    /**
     * Returns a Response, so the quota body is null when the status is an error.
     */
    @POST("functions/getTodayDiaryQuota")
    suspend fun getTodayDiaryQuota(@Body body: DiaryQuotaRequest): Response<DiaryQuotaResponse>

    @POST("functions/createDiary")
    suspend fun createDiary(
        @Body body: DiaryCreationRequest
    ): ApiResult<DiaryCreationResponse>

    /**
     * Returns a Response, so a failed creation leaves the body null instead of throwing.
     */
    @POST("functions/createCameraV2")
    suspend fun createCamera(@Body body: CreateCameraRequest): Response<CreateCameraResponse>

    /**
     * Bare body type, so failures throw, as with getPhotos.
     */
    @GET("classes/gif_video")
    suspend fun getGifVideos(
        @Query("where") query: String,
        @Query("order") order: String,
        @Query("limit") limit: Int,
    ): ParseQueryResponse<Video>

    /**
     * Caller-built body, and the reply is parsed into Any.
     */
    @PUT("classes/camera/{id}")
    suspend fun updateCamera(
        @Path("id") objectId: String,
        @Body body: RequestBody): ApiResult<Any>

    /**
     * installations/{objectId} is Parse's installation path, not a classes path. The body is
     * caller-built.
     */
    @PUT("installations/{objectId}")
    suspend fun updateInstallation(
        @Path("objectId") objectId: String,
        @Body body: RequestBody
    ): ApiResult<Any>

    /**
     * The body is caller-built, and the typed reply is read from the Response.
     */
    @POST("functions/verifyEmail")
    suspend fun verifyEmail(@Body postBody: RequestBody): Response<EmailVerificationResponse>

    /**
     * where, order and limit are passed through as given, and the outcome comes wrapped in
     * ApiResult.
     */
    @GET("classes/inspire_phrase")
    suspend fun getInspirePhrases(
        @Query("where") query: String,
        @Query("order") order: String,
        @Query("limit") limit: Int,
    ): ApiResult<InspirePhraseResponse>

    @POST("functions/likePhrase")
    suspend fun likePhrase(@Body body: LikePhraseRequest): ApiResult<LikePhraseResponse>

    /**
     * The batch counterpart of likePhrase, taking LikePhraseBatchRequest and returning
     * LikePhraseBatchResponse.
     */
    @POST("functions/batchLikePhrase")
    suspend fun batchLikePhrase(@Body body: LikePhraseBatchRequest): ApiResult<LikePhraseBatchResponse>

    @GET("classes/like_phrase")
    suspend fun getSavedPhrases(
        @Query("where") query: String,
        @Query("order") order: String,
        @Query("limit") limit: Int,
    ): ApiResult<SavedPhraseResponse>

    /**
     * The reply stays an unparsed ResponseBody inside the Response, so callers read and parse it
     * themselves.
     */
    @POST("functions/getInboxData")
    suspend fun getInboxData(@Body body: RequestBody): Response<ResponseBody>

    /**
     * Events also come back as a raw ResponseBody, unlike most other class queries here, which are
     * parsed.
     */
    @GET("classes/event")
    suspend fun getEvents(
        @Query("where") query: String,
        @Query("order") order: String,
        @Query("limit") limit: Int
    ): Response<ResponseBody>

    /**
     * Changes one event by object id. updateEventRead instead posts to a server function.
     */
    @PUT("classes/event/{id}")
    suspend fun updateEvent(
        @Path("id") objectId: String,
        @Body body: RequestBody): Response<ResponseBody>

    @POST("functions/updateEventRead")
    suspend fun updateEventRead(@Body body: RequestBody): Response<ResponseBody>

    /**
     * The path takes the session's object id, not its token. The value is URL-encoded.
     */
    @DELETE("sessions/{sessionObjectId}")
    suspend fun deleteSession(
        @Path(value = "sessionObjectId") sessionObjectId: String
    ): ApiResult<ResponseBody>

    /**
     * The fixed X-Parse-Revocable-Session header is added to every sign-up request.
     */
    @Headers("X-Parse-Revocable-Session: 1")
    @POST("users")
    suspend fun signUp(@Body postBody: SignUpPostBody): ApiResult<ParsePrimaryUser>

    /**
     * Kotlin evaluates the default UserSessionTokenProvider() at each call that omits
     * sessionToken, so the header carries whatever token the manager holds at that moment. With no
     * current user, the value is an empty string. Passing a token explicitly overrides the
     * default.
     */
    @PUT("users/{objectId}")
    suspend fun updateUserName(
        @Path("objectId") objectId: String,
        @Body postBody: ParsePrimaryUserPostBody.UserName,
        @Header("Custom-Session-Token") sessionToken: String = UserSessionTokenProvider()
    ): ApiResult<Any>

    /**
     * Same endpoint and same header default as updateUserName; only the body type differs.
     */
    @PUT("users/{objectId}")
    suspend fun updateUserImageProfile(
        @Path("objectId") objectId: String,
        @Body postBody: ParsePrimaryUserPostBody.ImageProfile,
        @Header("Custom-Session-Token") sessionToken: String = UserSessionTokenProvider()
    ): ApiResult<Any>

    /**
     * Same endpoint and same header default as updateUserName, with a TemperatureUnit body.
     */
    @PUT("users/{objectId}")
    suspend fun updateUserTemperatureUnit(
        @Path("objectId") objectId: String,
        @Body postBody: ParsePrimaryUserPostBody.TemperatureUnit,
        @Header("Custom-Session-Token") sessionToken: String = UserSessionTokenProvider()
    ): ApiResult<Any>

    @POST("functions/requestPasswordReset")
    suspend fun requestPasswordReset(@Body body: ParsePrimaryPostBody.ResetPassword): ApiResult<ResponseBody>

    @POST("functions/signURLParseWithUsagev2")
    suspend fun signUrlWithUsage(@Body postBody: DiarySignUrlRequest): Response<DiarySignUrlResponse>

    /**
     * Reads users/me for the token in the header. The default token is fetched at call time, as in
     * the user PUTs.
     */
    @GET("users/me")
    suspend fun getCurrentUser(
        @Header("Custom-Session-Token") sessionToken: String = UserSessionTokenProvider()
    ): ApiResult<ParsePrimaryUser>

    /**
     * Sends the session token in the same header, with the same call-time default.
     */
    @POST("logout")
    suspend fun logout(
        @Header("Custom-Session-Token") sessionToken: String = UserSessionTokenProvider()
    ): ApiResult<ResponseBody>

    @POST("functions/loginV2")
    suspend fun login(@Body postBody: LoginV2PostBody): ApiResult<LoginV2Response>

    /**
     * create installation
     */
    @POST("installations")
    suspend fun createInstallation(
        @Body body: ParsePrimaryInstallationPostBody
    ): ApiResult<ParsePrimaryInstallationResponse.Creation>

    /**
     * get installation by id
     */
    @GET("installations/{objectId}")
    suspend fun getInstallation(
        @Path("objectId") objectId: String,
    ): ApiResult<ParsePrimaryInstallation>

    /**
     * startEnableOtp and resendEnableOtp both return StartEnableOtpResponse, so one handler can
     * process either reply.
     */
    @POST("functions/userStartEnableOTP")
    suspend fun startEnableOtp(@Body postBody: UserNameAndPasswordPostBody): ApiResult<StartEnableOtpResponse>

    /**
     * Takes the same UserNameAndPasswordPostBody as startEnableOtp and returns
     * ParseResultStatusResponse.
     */
    @POST("functions/userDisableOTP")
    suspend fun disableUserOtp(@Body postBody: UserNameAndPasswordPostBody): ApiResult<ParseResultStatusResponse>

    @POST("functions/userResendEnableOTP")
    suspend fun resendEnableOtp(@Body postBody: ResendEnableOtpPostBody): ApiResult<StartEnableOtpResponse>

    /**
     * Returns the same ParseResultStatusResponse as disableUserOtp.
     */
    @POST("functions/userFinishEnableOTP")
    suspend fun finishEnableOtp(@Body postBody: FinishEnableOtpPostBody): ApiResult<ParseResultStatusResponse>

    @POST("functions/userFinishLoginOTP")
    suspend fun finishLogin(@Body postBody: FinishLoginV2PostBody): ApiResult<FinishLoginV2Response>

    /**
     * Returns LoginV2Response, the same type as login, so callers can reuse the login reply
     * handling.
     */
    @POST("functions/userResendLoginOTP")
    suspend fun resendLoginOtp(@Body postBody: ResendLoginOtpPostBody): ApiResult<LoginV2Response>

    @POST("functions/submitLabFeedback")
    suspend fun submitLabFeedback(@Body body: FeatureLabFeedbackBody): ApiResult<Any>

    /**
     * Caller-built body. The raw ResponseBody reply is wrapped in a Response.
     */
    @POST("functions/saveToGallery")
    suspend fun saveToGallery(@Body body: RequestBody): Response<ResponseBody>

    /**
     * Posts a caller-built Parse batch body and parses the reply as a list with one
     * ParseBatchResponse per request, in request order. A non-2xx status throws HttpException
     * instead of returning a list.
     */
    @POST("batch")
    suspend fun batch(
        @Body body: RequestBody
    ): List<ParseBatchResponse>
}
