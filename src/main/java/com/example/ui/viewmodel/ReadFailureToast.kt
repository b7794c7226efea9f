/*
 * Shows the view model's fixed toast saying a file could not be read.
 */
package com.example.ui.viewmodel

class ReadFailureToast(private val viewModel: SprachCenterViewModel) {
    fun show() {
        viewModel.showToast("Dosya okunamadı")
    }
}
