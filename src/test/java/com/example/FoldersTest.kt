/*
 * Tests the folder screen and the item buttons. This covers start-up content, creating and
 * deleting folders, and editing, completing, sharing, translating, moving and deleting an item.
 * Items are mostly added directly through the view model, and each check polls the database until
 * the asynchronous write shows up.
 */
package com.example

import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import com.example.ui.screens.TABS
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class FoldersTest : AppTest() {

    @Test
    fun startShowsHeaderTabsAndTheTenDefaultFolders() {
        rule.onNodeWithText(t("app_title")).assertExists()
        rule.onNodeWithText(t("app_sub")).assertExists()
        // Every tab key in TABS must have its label on screen.
        TABS.forEach { rule.onNodeWithText(t("tab_$it")).assertExists() }
        untilDefaultFolders()
        // Folder names are followed by their item count in parentheses, which is 0 on a fresh
        // database.
        untilShown(hasText("💼 Toplantılar (0)"))
    }

    @Test
    fun newFolderIsStoredAndSelectedWhileBlankAndDuplicateNamesAreRefused() {
        untilDefaultFolders()
        createFolder("Reisen")
        untilToast("Klasör oluşturuldu ✓")
        val created = folders().single { it.name == "Reisen" }
        // A newly created folder also becomes the selected folder.
        assertEquals(created.id, vm.selectedFolderId.value)
        createFolder("  ")
        untilToast("Klasör adı girin")
        // "reisen " is refused as a duplicate of "Reisen", so the count stays at 11: ten defaults
        // plus one.
        createFolder("reisen ")
        untilToast("Bu isimde klasör zaten var")
        assertEquals(11, folders().size)
    }

    private fun createFolder(name: String) {
        tap(t("new_folder"))
        type("Klasör adı", name)
        tap(t("save"))
    }

    @Test
    fun deletingAFolderRemovesItsItemsAndGenelOffersNoDelete() {
        untilDefaultFolders()
        vm.addItem(type = "tr", name = "Fikir", folderId = "fikirler")
        vm.addItem(type = "tr", name = "Kalan", folderId = "genel")
        until { items().size == 2 }
        // Delete buttons are tagged delete_folder_<id>. Removing fikirler also removes its item,
        // and genel has no such button.
        rule.onNodeWithTag("delete_folder_fikirler").performScrollTo().performClick()
        until { folders().none { it.id == "fikirler" } }
        until { items().map { it.name } == listOf("Kalan") }
        rule.onNodeWithTag("delete_folder_genel").assertDoesNotExist()
    }

    @Test
    fun anItemIsEditedSharedTranslatedMovedAndDeletedThroughItsButtons() {
        untilDefaultFolders()
        vm.addItem(type = "act", name = "Eski", text = "metin")
        until { items().size == 1 }
        tap(t("edit"))
        rule.onNodeWithTag("edit_name").performScrollTo().performTextReplacement("Yeni")
        tap(t("save"))
        until { items().single().name == "Yeni" }

        tap("○")
        until { items().single().done }

        tap(t("share"))
        // Share opens a chooser that wraps an intent whose EXTRA_TEXT is the item's text.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals("metin", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        tap(t("translate"))
        // Translate copies the text into the translator input and switches to the translator tab,
        // so the test then returns to folders.
        assertEquals("metin", vm.trInputText.value)
        assertEquals("translator", vm.currentTab.value)
        tab("folders")

        // Moving to FİKİRLER changes the item's folderId. That folder then shows a count of 1 and
        // is opened so the item can be deleted.
        tap("📂 Taşı")
        rule.onNodeWithText("💡 FİKİRLER").performClick()
        until { items().single().folderId == "fikirler" }
        tap("💡 FİKİRLER (1)")
        tap(t("delete"))
        until { items().isEmpty() }
    }

    @Test
    fun selectAllThenDeleteSelectedEmptiesTheOpenFolder() {
        untilDefaultFolders()
        repeat(2) { vm.addItem(type = "sum", name = "Özet $it") }
        vm.addItem(type = "sum", name = "Başka", folderId = "ses")
        until { vm.currentFolderItems.value.size == 2 }
        // Select all covers only the two items in the open folder, so the item in ses survives.
        tap("☑ Tümünü Seç")
        tap("🗑 Seçilenleri Sil (2)")
        until { items().map { it.name } == listOf("Başka") }
    }
}
