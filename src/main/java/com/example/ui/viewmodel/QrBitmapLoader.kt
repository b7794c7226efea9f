package com.example.ui.viewmodel

import com.example.qr.QrCodeGenerator

class QrBitmapLoader(
    private val url: String,
    private val viewModel: SprachCenterViewModel
) {
    fun generate() {
        // Generation runs on the calling thread, and the result replaces any previous bitmap.
        val bmp = QrCodeGenerator.generateQrBitmap(url, 400)
        viewModel._qrBitmap.value = bmp
    }
}
