/*
 * Parses a JSON backup object and stores its contents through the repository, inserting every
 * entry of "folders" before any entry of "items". Each entry is read field by field, with defaults
 * for optional fields, and built into a FolderEntity or ItemEntity. Any exception from parsing or
 * inserting ends the import and shows a failure toast on the main dispatcher; otherwise a success
 * toast follows the last insert.
 */
package com.example.ui.viewmodel

import com.example.data.model.FolderEntity
import com.example.data.model.ItemEntity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses and inserts folders and items from a JSON backup string.
 */
internal suspend fun SprachCenterViewModel.importBackupJson(jsonString: String) {
    try {
        val json = JSONObject(jsonString)

        // A missing or non-array key becomes an empty array, so JSON with neither key still
        // reaches the success toast with nothing inserted.
        val foldersArray = json.optJSONArray("folders") ?: JSONArray()
        val itemsArray = json.optJSONArray("items") ?: JSONArray()

        for (i in 0 until foldersArray.length()) {
            val obj = foldersArray.getJSONObject(i)
            // getString throws when "id" or "name" is absent, which jumps to the failure toast;
            // folders inserted before that entry are not undone here.
            val id = obj.getString("id")
            val name = obj.getString("name")
            val icon = obj.optString("icon", "📁")
            // A missing createdAt falls back to the time of import.
            val createdAt = obj.optLong("createdAt", System.currentTimeMillis())

            repository.insertFolder(FolderEntity(id, name, icon, createdAt))
        }

        for (i in 0 until itemsArray.length()) {
            val obj = itemsArray.getJSONObject(i)
            val id = obj.getString("id")
            val type = obj.getString("type")
            val name = obj.getString("name")
            val text = obj.optString("text", "")
            // Items without a folderId are placed in the "genel" folder.
            val folderId = obj.optString("folderId", "genel")
            val date = obj.optLong("date", System.currentTimeMillis())
            val mime = obj.optString("mime", "")
            val dur = obj.optString("dur", "")
            val pri = obj.optString("pri", "m")
            val done = obj.optBoolean("done", false)
            val resp = obj.optString("resp", "")
            val due = obj.optString("due", "")

            repository.insertItem(
                ItemEntity(
                    id = id,
                    type = type,
                    name = name,
                    text = text,
                    folderId = folderId,
                    date = date,
                    mime = mime,
                    dur = dur,
                    pri = pri,
                    done = done,
                    resp = resp,
                    due = due
                )
            )
        }

        // Reached only when every folder and item was parsed and inserted without throwing.
        withContext(Dispatchers.Main) {
            showToast("Yedek başarıyla yüklendi ✓")
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            showToast("Geçersiz yedek dosyası")
        }
    }
}
