package com.example.ui.viewmodel

import com.example.data.model.ItemEntity

class SaveItemTask(
    private val type: String,
    private val name: String,
    private val text: String,
    private val folderId: String?,
    private val mime: String?,
    private val dur: String?,
    private val filePath: String?,
    private val pri: String,
    private val resp: String?,
    private val due: String?,
    private val viewModel: SprachCenterViewModel
) {
    suspend fun save() {
        // Optional fields are stored exactly as given; null stays null.
        val newItem = ItemEntity(
            type = type,
            name = name,
            text = text,
            folderId = folderId,
            mimeType = mime,
            duration = dur,
            filePath = filePath,
            priority = pri,
            responsible = resp,
            dueDate = due
        )
        viewModel.repository.insertItem(newItem)
        // The toast appears only after the insert returns, so a failed insert shows no
        // confirmation.
        viewModel.showToast("Kaydedildi ✓")
    }
}
