/*
 * Builds one item from the given fields, inserts it through the view model's repository and then
 * shows a saved toast.
 */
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
    /**
     * Type, name, text and priority are passed through unchanged, with no blank check.
     */
    suspend fun save() {
        // A null folder goes to "genel"; other null fields are stored as blank.
        val newItem = ItemEntity(
            type = type,
            name = name,
            text = text,
            folderId = folderId ?: "genel",
            mime = mime ?: "",
            dur = dur ?: "",
            filePath = filePath ?: "",
            pri = pri,
            resp = resp ?: "",
            due = due ?: ""
        )
        // The toast shows only after the insert returns, and an exception from the repository
        // skips it.
        viewModel.repository.insertItem(newItem)
        viewModel.showToast("Kaydedildi ✓")
    }
}
