package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The one settings row; saving always replaces the row with id 1. Only theme "dark" selects the
 * dark theme.
 */
@Entity(tableName = "app_settings")
data class AppSettingsEntity(
    @PrimaryKey val id: Int = 1,
    val theme: String = "light",
    val palette: String = "champagne",
    val hexP: String = "",
    val hexA: String = "",
    val lang: String = "tr",
    val autoSave: Boolean = true
)
