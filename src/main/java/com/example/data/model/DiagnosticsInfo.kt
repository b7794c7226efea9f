/*
 * Holds six boolean capability flags; each defaults to true, so a no-argument instance has every
 * flag set.
 */
package com.example.data.model

data class DiagnosticsInfo(
    val audioRecordSupported: Boolean = true,
    val speechRecognitionAvailable: Boolean = true,
    val ttsAvailable: Boolean = true,
    val ambientSynthAvailable: Boolean = true,
    val fileStorageAvailable: Boolean = true,
    val networkConnected: Boolean = true
)
