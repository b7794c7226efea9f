package com.example.data.model

import java.util.UUID

/**
 * Id and createdAt are generated per construction; copy() keeps the existing ones.
 */
data class FolderEntity(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val icon: String = "📁",
    val createdAt: Long = System.currentTimeMillis()
)
