/*
 * Requests today's diary quota from the server and returns the raw Retrofit response.
 */
package app.repository

import com.teltavio.lollipop.data.DiaryQuotaRequest
import com.teltavio.lollipop.data.DiaryQuotaResponse
import app.api.ServerApi
import retrofit2.Response

suspend fun DiaryQuotaCoroutine(api: ServerApi, body: DiaryQuotaRequest): Response<DiaryQuotaResponse> = api.getTodayDiaryQuota(body)
