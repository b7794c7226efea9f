/*
 * Creates a folder after rejecting a blank name or one already used by a folder in the view
 * model's list, then selects it; each outcome ends with a toast.
 */
package com.example.ui.viewmodel

import com.example.data.model.FolderEntity

class CreateFolderTask(
    private val name: String,
    private val viewModel: SprachCenterViewModel,
    private val icon: String
) {
    suspend fun create() {
        if (name.isBlank()) {
            viewModel.showToast("Klasör adı girin")
            return
        }
        
        // Check uniqueness
        val sameNameFolder = viewModel.folders.value.find { it.name.equals(name.trim(), ignoreCase = true) }
        if (sameNameFolder != null) {
            viewModel.showToast("Bu isimde klasör zaten var")
            return
        }

        val newFolder = FolderEntity(name = name.trim(), icon = icon)
        viewModel.repository.insertFolder(newFolder)
        viewModel._selectedFolderId.value = newFolder.id
        viewModel.showToast("Klasör oluşturuldu ✓")
    }
}
