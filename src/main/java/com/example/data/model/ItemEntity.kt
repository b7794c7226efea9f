/*
 * Defines the Room row type for the items table; only type and name lack defaults.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * Defaults: a random UUID id, current epoch-millisecond date, folderId "genel", pri "m", done
 * false, other strings empty; no foreign key is declared, so Room does not check folderId against
 * folders.
 */
@Entity(tableName = "items")
data class ItemEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val type: String,
    val name: String,
    val text: String = "",
    val folderId: String = "genel",
    val date: Long = System.currentTimeMillis(),
    val mime: String = "",
    val dur: String = "",
    val filePath: String = "",
    val pri: String = "m",
    val done: Boolean = false,
    val resp: String = "",
    val due: String = "",
    val extraJson: String = ""
)
