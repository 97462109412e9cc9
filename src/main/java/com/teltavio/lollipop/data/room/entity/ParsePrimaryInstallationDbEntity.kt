package com.teltavio.lollipop.data.room.entity

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.teltavio.lollipop.data.ParsePrimaryInstallation

/**
 * We only store one data for the "installation" of the app
 */
@Entity(tableName = ParsePrimaryInstallationDbEntity.TABLE_NAME)
data class ParsePrimaryInstallationDbEntity(
    @PrimaryKey
    @ColumnInfo(name = "dbId")
    val dbId: String,

    @Embedded
    val parsePrimaryInstallation: ParsePrimaryInstallation
) {
    /**
     * Rows written with UNIQUE_ID_FOR_SINGLETON as dbId share one primary key, so the table keeps
     * a single installation; any other id adds a row.
     */
    companion object {
        const val TABLE_NAME = "ParsePrimaryInstallationDb"

        /**
         * Constant id used as the primary key so that the table is treated as a singleton
         * holding a single row.
         */
        const val UNIQUE_ID_FOR_SINGLETON = "unique_id_for_singleton"
    }
}
