/*
 * Room entity for one survey row; an id of 0 lets Room assign the key on insert.
 */
package com.example.wifiheatmapsurvey.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "surveys")
data class Survey(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val createdAtMillis: Long
)
