/*
 * Returns the items whose folderId equals the given id exactly; null matches only null.
 */
package com.example.ui.viewmodel

import com.example.data.model.ItemEntity

class FolderItemsFilter {
    operator fun invoke(items: List<ItemEntity>, folderId: String?): List<ItemEntity> {
        return items.filter { it.folderId == folderId }
    }
}
