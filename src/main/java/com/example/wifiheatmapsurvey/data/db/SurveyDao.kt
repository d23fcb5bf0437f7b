/*
 * Room access to the surveys table: a live list sorted newest first, plus insert, lookup by id and
 * delete.
 */
package com.example.wifiheatmapsurvey.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SurveyDao {
    @Query("SELECT * FROM surveys ORDER BY createdAtMillis DESC")
    fun observeAll(): Flow<List<Survey>>

    /**
     * With REPLACE, inserting a Survey whose id already exists overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(survey: Survey): Long

    @Query("SELECT * FROM surveys WHERE id = :id")
    suspend fun getById(id: Long): Survey?

    @Delete
    suspend fun delete(survey: Survey)
}
