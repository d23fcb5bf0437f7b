/*
 * Declares the Room database for surveys and their points, and hands out one shared instance per
 * process.
 */
package com.example.wifiheatmapsurvey.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [Survey::class, SurveyPoint::class],
    version = 2,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun surveyDao(): SurveyDao
    abstract fun surveyPointDao(): SurveyPointDao

    companion object {
        @Volatile private var INSTANCE: AppDatabase? = null

        /**
         * The volatile read skips the lock once the database is built. The second check inside
         * synchronized stops two threads from building separate instances. The builder receives
         * applicationContext, not the context passed in.
         */
        fun get(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            // If the stored schema version is not 2 and no migration is given, Room drops and
            // recreates the tables, which discards the saved data.
            INSTANCE ?: Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                "wifi_heatmap.db"
            )
                .fallbackToDestructiveMigration()
                .build()
                .also { INSTANCE = it }
        }
    }
}
