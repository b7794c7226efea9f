/*
 * Stores each extracted action as an "act" item in the given folder with its title and priority,
 * then toasts how many were saved.
 */
package com.example.ui.viewmodel

import com.example.ai.ActionItemEngine
import com.example.data.model.ItemEntity

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SaveExtractedActions(
    private val actions: List<ActionItemEngine.ExtractedAction>,
    private val viewModel: SprachCenterViewModel,
    private val folderId: String
) {
    suspend fun save() {
        // The time is formatted once before the loop, so every item from one call gets the same
        // name.
        val timeStr = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date())
        actions.forEach { action ->
            val item = ItemEntity(
                type = "act",
                name = "✓ $timeStr",
                text = action.title,
                folderId = folderId,
                pri = action.priority
            )
            viewModel.repository.insertItem(item)
        }
        // An empty list inserts nothing but still shows a count of 0.
        viewModel.showToast("${actions.size} Aksiyon çıkarıldı ✓")
    }
}
