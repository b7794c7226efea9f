/*
 * Shows a restore-error toast that ends with the given exception's localized message.
 */
package com.example.ui.viewmodel

class RestoreFailureToast(private val viewModel: SprachCenterViewModel, private val e: Exception) {
    fun show() {
        viewModel.showToast("Geri yükleme hatası: ${e.localizedMessage}")
    }
}
