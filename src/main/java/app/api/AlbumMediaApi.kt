/*
 * Declares Retrofit suspend endpoints for tags, task collections, albums, stories, highlights and
 * media. The paths follow Parse REST conventions: classes/<name> reads or changes stored objects,
 * and functions/<name> calls a server function. Every method returns an ApiResult, so callers read
 * each outcome from that wrapper rather than from a Retrofit Response. The companion holds a
 * lazily resolved ParsePrimaryUserManager, which the Service token and installation id providers
 * read each time they are invoked.
 */
package app.api

import app.manager.ParsePrimaryUserManager
import org.koin.java.KoinJavaComponent
import com.teltavio.lollipop.apis.postbody.CreateAlbumPostBody
import com.teltavio.lollipop.apis.postbody.CreateStoryPostBody
import com.teltavio.lollipop.apis.postbody.CreateTaggingTaskPostBody
import com.teltavio.lollipop.apis.postbody.DeleteMediasPostBody
import com.teltavio.lollipop.apis.postbody.DeleteStorySafePostBody
import com.teltavio.lollipop.apis.response.AlbumsResponse
import com.teltavio.lollipop.apis.response.CreateAlbumResponse
import com.teltavio.lollipop.apis.response.CreateStoryResponse
import com.teltavio.lollipop.apis.response.CreateTagResponse
import com.teltavio.lollipop.apis.response.HighlightsResponse
import com.teltavio.lollipop.apis.response.MediasResponse
import com.teltavio.lollipop.apis.response.StoryResponse
import com.teltavio.lollipop.apis.response.TagResponse
import com.teltavio.lollipop.apis.response.TaskCollectionResponse
import com.teltavio.lollipop.apis.response.WellKnownTagResponse
import apiresult.ApiResult
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface AlbumMediaApi {

    /**
     * SERVICE is the Lazy returned by Koin's inject, with its type inferred. Koin looks up
     * ParsePrimaryUserManager only when .value is first read. Loading this companion therefore
     * does not need Koin to be started, but the first provider call does. Retrofit's proxy
     * implements only the annotated methods and does not use this companion.
     */
    companion object AlbumMediaApiHolder {
        // User manager shared by the session token and installation id providers
        val SERVICE = KoinJavaComponent.inject<ParsePrimaryUserManager>(ParsePrimaryUserManager::class.java)
    }

    /**
     * The typed body goes through the converter registered on the Retrofit instance before it is
     * posted.
     */
    @POST("functions/createTaggingTask")
    suspend fun createTaggingTask(@Body postBody: CreateTaggingTaskPostBody): ApiResult<CreateTagResponse>

    /**
     * query is a JSON-encoded Parse where constraint passed as a single string, which Retrofit
     * URL-encodes into the where parameter.
     */
    @GET("classes/task_collection")
    suspend fun getTaskCollections(@Query("where") query: String): ApiResult<TaskCollectionResponse>

    /**
     * limit and skip page the results, and skip counts the rows to pass over. With limit 50, the
     * third page uses skip 100. count is sent exactly as the caller gives it.
     */
    @GET("classes/tag")
    suspend fun getTags(
        @Query("where") query: String,
        @Query("limit") limit: Int,
        @Query("skip") skip: Int,
        @Query("count") count: Int
    ): ApiResult<TagResponse>

    /**
     * order uses Parse field syntax, where a leading minus sorts descending, as in -createdAt.
     */
    @GET("classes/well_known_tag")
    suspend fun getWellKnownTags(
        @Query("where") query: String,
        @Query("order") order: String
    ): ApiResult<WellKnownTagResponse>

    @POST("functions/createAlbum")
    suspend fun createAlbum(@Body postBody: CreateAlbumPostBody): ApiResult<CreateAlbumResponse>

    @POST("functions/createStory")
    suspend fun createStory(@Body postBody: CreateStoryPostBody): ApiResult<CreateStoryResponse>

    /**
     * objectId is URL-encoded into the path, so a slash in it cannot change the route.
     */
    @GET("classes/story/{objectId}")
    suspend fun getStory(@Path("objectId") objectId: String): ApiResult<StoryResponse>

    @GET("classes/album")
    suspend fun getAlbums(@Query("where") query: String): ApiResult<AlbumsResponse>

    /**
     * The reply comes back unparsed as a ResponseBody, left for the caller to read.
     */
    @POST("functions/deleteStorySafe")
    suspend fun deleteStorySafe(@Body postBody: DeleteStorySafePostBody): ApiResult<ResponseBody>

    @POST("functions/deleteMedias")
    suspend fun deleteMedias(@Body postBody: DeleteMediasPostBody): ApiResult<ResponseBody>

    @GET("classes/highlight")
    suspend fun getHighlights(
        @Query("where") query: String,
        @Query("order") order: String
    ): ApiResult<HighlightsResponse>

    /**
     * Paged like getTags through limit and skip, but no count parameter is sent.
     */
    @GET("classes/media")
    suspend fun getMedias(
        @Query("where") query: String,
        @Query("limit") limit: Int,
        @Query("skip") skip: Int,
    ): ApiResult<MediasResponse>

    /**
     * putBody is a caller-built RequestBody, so it bypasses the converter and is sent as given.
     */
    @PUT("classes/media/{mediaId}")
    suspend fun updateMedia(
        @Path("mediaId") mediaId: String,
        @Body putBody: RequestBody
    ): ApiResult<Any>

    /**
     * Deletes one media object by id through the class path. deleteMedias instead goes through a
     * server function with a typed body.
     */
    @DELETE("classes/media/{mediaId}")
    suspend fun deleteMedia(@Path("mediaId") mediaId: String): ApiResult<ResponseBody>
}
