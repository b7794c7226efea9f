/*
 * Copies each speech-to-text emission into the view model's sttText, ignoring blank strings so the
 * last non-blank text stays.
 */
package com.example.ui.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class SttTextCollector(private val viewModel: SprachCenterViewModel) : FlowCollector<String> {
    override suspend fun emit(text: String) {
        if (text.isNotBlank()) {
            viewModel.sttText.value = text
        }
    }
}
