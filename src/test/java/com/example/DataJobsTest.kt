/*
 * End-to-end tests of the backup, settings, design, QR and diagnostics screens. Document pickers
 * are answered by taking the activity's next result request and replying with a file URI. This way
 * the launchers' real callbacks run against files in the cache directory. Assertions compare
 * exported JSON ids, stored rows, view model values and toast texts with what each action should
 * leave behind.
 */
package com.example

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.viewModelScope
import com.example.qr.QrCodeGenerator
import com.example.ui.viewmodel.SprachCenterViewModel
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class DataJobsTest : AppTest() {

    /**
     * Collects the "id" of every object in the array into a set, so the order in the file does not
     * matter.
     */
    private fun ids(array: JSONArray) = (0 until array.length()).map { array.getJSONObject(it).getString("id") }.toSet()

    @Test
    fun exportAndSafSaveWriteJsonMatchingTheDatabase() {
        untilDefaultFolders()
        vm.addItem(type = "tr", name = "Çeviri", text = "hello")
        // Waits on the view model's own flows, not just the database, so the export sees the new
        // item and all ten folders.
        until { vm.allItems.value.size == 1 && vm.folders.value.size == 10 }
        tab("backup")
        tap(t("backup_export"))
        untilToast("Yedek Download klasörüne kaydedildi: ${vm.getBackupFileName()} ✓")
        val exported = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), vm.getBackupFileName())
        val json = JSONObject(exported.readText())
        assertEquals(folders().map { it.id }.toSet(), ids(json.getJSONArray("folders")))
        assertEquals(items().map { it.id }.toSet(), ids(json.getJSONArray("items")))

        val picked = File(rule.activity.cacheDir, "picked.json")
        tap(t("backup_saf_save"))
        // Answers the create-document request fired by the tap with the cache file.
        answerPicker(picked)
        untilToast("Yedek dosyası seçilen konuma başarıyla kaydedildi ✓")
        assertEquals(items().map { it.id }.toSet(), ids(JSONObject(picked.readText()).getJSONArray("items")))
    }

    private fun answerPicker(file: File) {
        val activity = shadowOf(rule.activity)
        // Takes the most recent startActivityForResult request and replies RESULT_OK with the
        // file's URI. The reply reaches the launcher callback registered by the screen.
        val request = activity.nextStartedActivityForResult
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun restore(content: String) {
        // Writes the content to a cache file and sends it through the real open-document picker
        // path.
        val file = File(rule.activity.cacheDir, "backup.json").apply { writeText(content) }
        tap(t("backup_restore"))
        answerPicker(file)
    }

    @Test
    fun aPickedBackupIsRestoredWhileBlankAndBrokenFilesAreReported() {
        untilDefaultFolders()
        tab("backup")
        // A backup with one folder and one item must be reported with a count of 1. The item must
        // keep its folderId, and the folder must keep its name.
        restore("""{"folders":[{"id":"f1","name":"Yedek"}],"items":[{"id":"i1","type":"tr","name":"Geri","folderId":"f1"}]}""")
        untilToast("Yedekten içeri aktarım tamamlandı (1 öge) ✓")
        assertEquals("f1", items().single { it.id == "i1" }.folderId)
        assertEquals("Yedek", folders().single { it.id == "f1" }.name)
        // Whitespace-only content and malformed JSON must each produce their own toast. The broken
        // case is matched only by the start of its message.
        restore("  \n")
        untilToast("Seçilen dosya boş veya kullanılamıyor")
        restore("{bozuk")
        until { ShadowToast.getTextOfLatestToast().startsWith("İçeri aktarım hatası") }
    }

    @Test
    fun clearAllLeavesGenelAndTheSavedSettings() {
        untilDefaultFolders()
        // Settings are changed before clearing to show that the settings row survives. Items and
        // every folder except genel are removed.
        vm.updateAutoSave(false)
        vm.addItem(type = "sum", name = "Özet", folderId = "fikirler")
        until { items().size == 1 && settingsRow() != null }
        tab("backup")
        tap("🗑 Tüm Verileri Sil")
        // This confirms in the dialog, since the clear pill alone only opens it.
        rule.onNodeWithText(t("delete")).performClick()
        until { items().isEmpty() && folders().map { it.id } == listOf("genel") }
        assertFalse(settingsRow()!!.autoSave)
    }

    @Test
    fun themePaletteLanguageAndFontSizeApplyAtOnceAndAreReadBackByANewViewModel() {
        untilDefaultFolders()
        tab("settings")
        // onLast picks the final node when several nodes carry the dark-mode label.
        rule.onAllNodesWithText(t("dark_mode")).onLast().performScrollTo().performClick()
        until { settingsRow()?.theme == "dark" }
        until { rule.onAllNodesWithText(t("light_mode")).fetchSemanticsNodes().size == 2 }
        tab("design")
        rule.onNodeWithText("sapphire", substring = true).performScrollTo().performClick()
        until { settingsRow()?.palette == "sapphire" }
        tab("settings")
        tap("English")
        until { settingsRow()?.lang == "en" }
        untilShown(hasText("⚙ Settings"))
        // The font-size buttons change only fontScaleDelta. A+ moves it from 0 to 1, and the reset
        // returns it to 0.
        rule.onNodeWithText("A+").performClick()
        assertEquals(1f, vm.fontScaleDelta.value)
        tap("A ↺")
        assertEquals(0f, vm.fontScaleDelta.value)

        // A second view model on the same application must read back the stored theme, palette and
        // language. Its settings flow is collected in its own scope so that it starts reading from
        // storage.
        val again = SprachCenterViewModel(rule.activity.application)
        again.viewModelScope.launch { again.settings.collect {} }
        until { again.settings.value.run { theme == "dark" && palette == "sapphire" && lang == "en" } }
    }

    @Test
    fun installAppShowsAQrCodeThatDecodesToTheAppLink() {
        tap(t("install_app"))
        until { vm.qrBitmap.value != null }
        untilShown(hasTestTag("qr"))
        val bitmap = vm.qrBitmap.value!!
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The bitmap's pixels are handed to ZXing, which decodes them so the encoded link can be
        // compared.
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        assertEquals("https://app.example", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
        assertEquals(21 * 24, QrCodeGenerator.generateQrBitmap("").width)
    }

    @Test
    fun thePanelShowsWhatAndroidReports() {
        // The microphone feature is switched off before the panel first reads diagnostics, so its
        // row must show a cross. The text-to-speech row, which readDiagnostics never sets, must
        // still show a tick.
        shadowOf(rule.activity.packageManager).setSystemFeature(PackageManager.FEATURE_MICROPHONE, false)
        tab("panel")
        rule.onNodeWithText("✗ 🎙 Mikrofon").assertExists()
        rule.onNodeWithText("✓ 🔊 Metinden ses").assertExists()
    }
}
