/*
 * Converts task status between server strings and TaskCollectionResponse.TaskStatus by matching
 * each known valueInServer.
 */
package com.teltavio.lollipop.apis.moshi.adapter

import com.teltavio.lollipop.apis.response.TaskCollectionResponse
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class TaskCollectionStatusMoshiAdapter {
    @FromJson
    fun fromJson(value: String): TaskCollectionResponse.TaskStatus {
        // A string matching none of NEW, WORK_IN_PROGRESS or DONE becomes UNKNOWN instead of
        // failing, so an unrecognized status still parses; writing UNKNOWN emits its own
        // valueInServer.
        return when(value) {
            TaskCollectionResponse.TaskStatus.NEW.valueInServer -> TaskCollectionResponse.TaskStatus.NEW
            TaskCollectionResponse.TaskStatus.WORK_IN_PROGRESS.valueInServer -> TaskCollectionResponse.TaskStatus.WORK_IN_PROGRESS
            TaskCollectionResponse.TaskStatus.DONE.valueInServer -> TaskCollectionResponse.TaskStatus.DONE
            else -> TaskCollectionResponse.TaskStatus.UNKNOWN
        }
    }

    @ToJson
    fun toJson(status: TaskCollectionResponse.TaskStatus) = status.valueInServer
}
