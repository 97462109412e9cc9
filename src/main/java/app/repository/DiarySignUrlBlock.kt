/*
 * Sends a diary sign-URL request to the server API and returns the raw Retrofit response without
 * checking it.
 */
package app.repository

import app.api.ServerApi
import com.teltavio.lollipop.data.DiarySignUrlRequest
import com.teltavio.lollipop.data.DiarySignUrlResponse
import retrofit2.Response

suspend fun diarySignUrlBlock(api: ServerApi, body: DiarySignUrlRequest): Response<DiarySignUrlResponse> =
    api.signUrlWithUsage(body)
