/*
 * Declares the app's Room database, whose abstract accessors each return one DAO and are
 * implemented by Room. Callers create an instance through the companion build method and then
 * fetch the DAO they need from it, so all the DAOs work on the one database file that build opens.
 */
package com.teltavio.lollipop.data

import android.content.Context

import com.teltavio.lollipop.data.room.dao.AlbumDao
import com.teltavio.lollipop.data.room.dao.FeatureLabDao
import com.teltavio.lollipop.data.room.dao.ParsePrimaryInstallationDao
import com.teltavio.lollipop.data.room.dao.ParsePrimaryUserDao
import com.teltavio.lollipop.data.room.dao.SelectedFamilyRoleDao
import com.teltavio.lollipop.data.room.dao.StoryUploadMediaDao
import com.teltavio.lollipop.data.room.dao.UserInspiringPhraseDao
import com.teltavio.lollipop.data.room.dao.UserSavedPhraseDao
import com.teltavio.lollipop.data.room.dao.WellKnownTagDao

import androidx.room.RoomDatabase

abstract class AppDatabase : RoomDatabase() {
    abstract fun parsePrimaryUserDao(): ParsePrimaryUserDao
    abstract fun parsePrimaryInstallationDao(): ParsePrimaryInstallationDao
    abstract fun babyDao(): BabyDao
    abstract fun snapshotDao(): SnapshotDao
    abstract fun albumDao(): AlbumDao
    abstract fun momentDao(): MomentDao
    abstract fun recordDao(): RecordDao
    abstract fun melvaVexDao(): MelvaVexDao
    abstract fun velteNiaDao(): VelteNiaDao
    abstract fun inboxDao(): InboxDao
    abstract fun videoSummaryDao(): VideoSummaryDao
    abstract fun videoSummaryScheduleDao(): VideoSummaryScheduleDao
    abstract fun userSavedPhraseDao(): UserSavedPhraseDao
    abstract fun userInspiringPhraseDao(): UserInspiringPhraseDao
    abstract fun eventDao(): EventDao
    abstract fun featureLabDao(): FeatureLabDao
    abstract fun storyUploadDao(): StoryUploadMediaDao
    abstract fun selectedFamilyRoleDao(): SelectedFamilyRoleDao
    abstract fun wellKnownTagDao(): WellKnownTagDao

    companion object {
        /**
         * Each call builds a new instance on the database file named lollipop-room. With
         * destructive fallback, a schema version change that has no migration makes Room drop and
         * recreate the tables, so stored rows are lost instead of the open failing.
         */
        fun build(context: Context): AppDatabase {
            return androidx.room.Room.databaseBuilder(
                context,
                AppDatabase::class.java,
                "lollipop-room"
            )
                .fallbackToDestructiveMigration()
                .build()
        }
    }
}
