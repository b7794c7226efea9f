/*
 * Wraps AppDao so callers reach stored folders, items and settings through one object. The three
 * Flow properties are fetched from the DAO once, at construction, while the query functions ask
 * the DAO for a new Flow on each call. Every write is a suspend function that passes straight to
 * the DAO, and deleteFolder and deleteAll each make two DAO calls in a fixed order.
 */
package com.example.data.repository

import com.example.data.local.AppDao
import com.example.data.model.AppSettingsEntity
import com.example.data.model.FolderEntity
import com.example.data.model.ItemEntity
import kotlinx.coroutines.flow.Flow

class AppRepository(private val appDao: AppDao) {

    /**
     * Built once with the repository, so every collector shares this same Flow object.
     */
    val allFolders: Flow<List<FolderEntity>> = appDao.getAllFolders()
    val allItems: Flow<List<ItemEntity>> = appDao.getAllItems()
    val appSettings: Flow<AppSettingsEntity?> = appDao.getSettings()

    fun getItemsByFolder(folderId: String): Flow<List<ItemEntity>> = appDao.getItemsByFolder(folderId)

    fun getItemsByType(type: String): Flow<List<ItemEntity>> = appDao.getItemsByType(type)

    suspend fun insertFolder(folder: FolderEntity) {
        appDao.insertFolder(folder)
    }

    // Removes the folder first, then every item that belonged to it
    suspend fun deleteFolder(folderId: String) {
        appDao.deleteFolderById(folderId)
        // Runs only after the folder delete returns; if that call throws, the items stay stored.
        appDao.deleteItemsByFolder(folderId)
    }

    suspend fun insertItem(item: ItemEntity) {
        appDao.insertItem(item)
    }

    suspend fun insertAllItems(items: List<ItemEntity>) {
        appDao.insertAllItems(items)
    }

    suspend fun updateItem(item: ItemEntity) {
        appDao.updateItem(item)
    }

    suspend fun deleteItem(item: ItemEntity) {
        appDao.deleteItem(item)
    }

    suspend fun deleteItemById(id: String) {
        appDao.deleteItemById(id)
    }

    suspend fun deleteItemsByIds(ids: List<String>) {
        appDao.deleteItemsByIds(ids)
    }

    suspend fun deleteAll() {
        // Items go first, then folders; if the item delete throws, the folder delete never runs.
        appDao.deleteAllItems()
        appDao.deleteAllCustomFolders()
    }

    suspend fun saveSettings(settings: AppSettingsEntity) {
        appDao.saveSettings(settings)
    }
}
