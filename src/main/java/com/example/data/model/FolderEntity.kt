/*
 * Defines the Room row type stored in the folders table.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * id defaults to a fresh random UUID string and createdAt to current epoch milliseconds, so
 * callers need only supply name.
 */
@Entity(tableName = "folders")
data class FolderEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val name: String,
    val icon: String = "📁",
    val createdAt: Long = System.currentTimeMillis()
)
