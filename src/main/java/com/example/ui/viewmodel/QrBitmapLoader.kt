/*
 * Builds a QR bitmap of the URL at size 400 and stores it in the view model's QR bitmap state.
 */
package com.example.ui.viewmodel

import com.example.qr.QrCodeGenerator

class QrBitmapLoader(
    private val url: String,
    private val viewModel: SprachCenterViewModel
) {
    fun generate() {
        viewModel._qrBitmap.value = QrCodeGenerator.generateQrBitmap(url, 400)
    }
}
