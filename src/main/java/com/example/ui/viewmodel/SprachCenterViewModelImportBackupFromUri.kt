/*
 * Opens the document at uri through the content resolver, reads it whole as UTF-8 text and passes
 * it to importBackupJson. Toasts are shown on the main dispatcher: one for a null stream and one
 * for any exception.
 */
package com.example.ui.viewmodel

import android.content.Context
import android.net.Uri

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the text behind [uri] as UTF-8 and delegates parsing to [importBackupJson].
 */
internal suspend fun SprachCenterViewModel.importBackupFromUri(
    context: Context,
    uri: Uri,
) {
    try {
        val jsonString = context.contentResolver.openInputStream(uri)
            ?.bufferedReader(Charsets.UTF_8)
            ?.use { it.readText() }

        if (jsonString != null) {
            importBackupJson(jsonString)
        } else {
            // openInputStream returned null, so there was no text to parse.
            withContext(Dispatchers.Main) {
                ReadFailureToast(this@importBackupFromUri).show()
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            RestoreFailureToast(this@importBackupFromUri, e).show()
        }
    }
}
