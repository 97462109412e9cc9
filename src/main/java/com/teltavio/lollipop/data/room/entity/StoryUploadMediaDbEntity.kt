/*
 * Stores one StoryUploadMedia per Room row under the string key dbRowId; @Embedded places its
 * fields as columns of this table.
 */
package com.teltavio.lollipop.data.room.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.teltavio.lollipop.data.ui.StoryUploadMedia

@Entity(tableName = StoryUploadMediaDbEntity.TABLE_NAME)
data class StoryUploadMediaDbEntity(
    @PrimaryKey
    @ColumnInfo(name = "dbRowId")
    val dbRowId: String,

    @Embedded
    val storyUploadMedia: StoryUploadMedia
) {
    companion object {
        const val TABLE_NAME = "StoryUploadMediaDb"
    }
}
