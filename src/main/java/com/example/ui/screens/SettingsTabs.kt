/*
 * Composable tabs for backup, design, settings and diagnostics, plus a QR dialog, each drawing a
 * FrostedGlassCard and passing every user action to SprachCenterViewModel instead of changing data
 * itself. BackupTab registers two document-picker launchers whose results feed the view model's
 * backup write and import. DesignTab and SettingsTab read the AppSettingsEntity passed in and call
 * update methods on the view model. PanelTab samples device capabilities once through
 * readDiagnostics. Local Compose state holds only transient UI values: the clear-data confirmation
 * flag and the two hex fields being edited.
 */
package com.example.ui.screens

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Environment
import android.speech.SpeechRecognizer
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AppSettingsEntity
import com.example.data.model.DiagnosticsInfo
import com.example.ui.theme.FrostedGlassCard
import com.example.ui.theme.Palettes
import com.example.ui.theme.PlushPillButton
import com.example.ui.viewmodel.SprachCenterViewModel

@Composable
internal fun BackupTab(vm: SprachCenterViewModel, t: Labels) {
    val context = LocalContext.current
    var confirmClear by remember { mutableStateOf(false) }
    // The launcher is registered with rememberLauncherForActivityResult during composition, not
    // inside the click lambda. A null uri means the picker was cancelled, so nothing is written.
    val saveDoc = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        uri?.let { vm.writeBackupToUri(context, it) }
    }
    // OpenDocument also delivers a null uri on cancel, and in that case no import starts.
    val openDoc = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { vm.importBackupFromUri(context, it) }
    }
    FrostedGlassCard {
        Title(t("tab_backup"))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Pill(t("backup_export")) { vm.exportBackupToDownloads(context) }
            // The save picker is launched with the view model's backup file name as its suggested
            // title.
            Pill(t("backup_saf_save")) { saveDoc.launch(vm.getBackupFileName()) }
            Sub(t("backup_restore_desc"))
            Pill(t("backup_restore")) { openDoc.launch(arrayOf("application/json", "*/*")) }
            // This only raises the confirmation flag. Nothing is deleted until the dialog's
            // confirm button is pressed.
            Pill("🗑 Tüm Verileri Sil") { confirmClear = true }
        }
    }
    // Dismissing or pressing the close button just lowers the flag. The confirm button calls
    // clearAllData first and then closes the dialog.
    if (confirmClear) AlertDialog(
        onDismissRequest = { confirmClear = false },
        text = { Text("Tüm kayıtlar ve özel klasörler silinsin mi?") },
        confirmButton = { TextButton({ vm.clearAllData(); confirmClear = false }) { Text(t("delete")) } },
        dismissButton = { TextButton({ confirmClear = false }) { Text("✕") } }
    )
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun DesignTab(vm: SprachCenterViewModel, t: Labels, settings: AppSettingsEntity) {
    // Keying remember on the stored value resets the field whenever settings.hexP changes, for
    // example after a theme reset. Unsaved typing survives other recompositions.
    var hexP by remember(settings.hexP) { mutableStateOf(settings.hexP) }
    var hexA by remember(settings.hexA) { mutableStateOf(settings.hexA) }
    FrostedGlassCard {
        Title(t("tab_design"))
        Sub(t("palettes"))
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each palette entry is destructured into name and colors. Its pill is shown selected
            // when the name equals settings.palette, and its swatch is filled with colors.primary.
            Palettes.forEach { (name, colors) ->
                PlushPillButton({ vm.updatePalette(name) }, isSelected = settings.palette == name) {
                    Box(Modifier.size(14.dp).background(colors.primary, CircleShape))
                    Text(" $name", fontSize = 13.sp)
                }
            }
        }
        OutlinedTextField(hexP, { hexP = it }, Modifier.padding(top = 8.dp).testTag("hex_primary"), label = { Text("Ana renk #RRGGBB") }, singleLine = true)
        OutlinedTextField(hexA, { hexA = it }, Modifier.testTag("hex_accent"), label = { Text("Vurgu rengi #RRGGBB") }, singleLine = true)
        Row(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Both fields are trimmed before being handed to updateCustomHex, so " #112233 "
            // arrives as "#112233".
            Pill(t("save")) { vm.updateCustomHex(hexP.trim(), hexA.trim()) }
            Pill("↺ Sıfırla") { vm.resetThemeToDefault() }
        }
    }
}

@Composable
internal fun SettingsTab(vm: SprachCenterViewModel, t: Labels, settings: AppSettingsEntity) {
    FrostedGlassCard {
        Title(t("settings_title"))
        Choice(t("default_lang"), LANGS, settings.lang) { vm.updateDefaultLang(it) }
        Row(Modifier.padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Sub(t("auto_save"))
                Sub(t("auto_save_sub"))
            }
            Switch(settings.autoSave, { vm.updateAutoSave(it) }, Modifier.testTag("auto_save"))
        }
        // Any stored theme other than "dark" is shown as light. The choice therefore always has
        // exactly one selected option, even for an unknown value.
        Choice(t("theme_mode"), listOf("light" to t("light_mode"), "dark" to t("dark_mode")), if (settings.theme == "dark") "dark" else "light") {
            vm.updateThemeMode(it)
        }
        // This switches to the design tab through the view model's tab selection rather than
        // showing palettes here.
        Pill(t("palettes") + " → " + t("tab_design")) { vm.selectTab("design") }
    }
}

/** Only what Android reports in one call is filled; the other flags keep their defaults. */
internal fun readDiagnostics(context: Context): DiagnosticsInfo {
    // getSystemService may return null. In that case the safe call leaves activeNetwork null, and
    // networkConnected becomes false.
    val connectivity = context.getSystemService(ConnectivityManager::class.java)
    // Storage counts as available only in the MEDIA_MOUNTED state, so a read-only mount reports
    // false. ttsAvailable and ambientSynthAvailable are never passed here.
    return DiagnosticsInfo(
        audioRecordSupported = context.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE),
        speechRecognitionAvailable = SpeechRecognizer.isRecognitionAvailable(context),
        fileStorageAvailable = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED,
        networkConnected = connectivity?.activeNetwork != null
    )
}

@Composable
internal fun PanelTab(t: Labels) {
    val context = LocalContext.current
    // remember without keys reads diagnostics once while this tab stays in composition. A change
    // such as losing the network shows only after the tab leaves and re-enters composition.
    val info = remember { readDiagnostics(context) }
    FrostedGlassCard {
        Title(t("tab_panel"))
        // Each pair becomes a check or a cross followed by the label. The text-to-speech and
        // ambient rows reflect DiagnosticsInfo defaults, because readDiagnostics never sets them.
        listOf(
            "🎙 Mikrofon" to info.audioRecordSupported,
            "📝 Konuşma tanıma" to info.speechRecognitionAvailable,
            "🔊 Metinden ses" to info.ttsAvailable,
            "🎵 Ortam sesleri" to info.ambientSynthAvailable,
            "💾 Depolama" to info.fileStorageAvailable,
            "🌐 Ağ bağlantısı" to info.networkConnected
        ).forEach { (label, ok) -> Text("${if (ok) "✓" else "✗"} $label", Modifier.padding(vertical = 4.dp)) }
    }
}

@Composable
internal fun QrDialog(qr: Bitmap?, t: Labels, onClose: () -> Unit) {
    // While qr is null a placeholder text is shown, and the image replaces it once a bitmap
    // arrives. Both dismissing and the close button call onClose.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text(t("install_app")) },
        text = {
            qr?.let { Image(it.asImageBitmap(), "QR", Modifier.size(240.dp).testTag("qr")) } ?: Text("…")
        },
        confirmButton = { TextButton(onClose) { Text("✕") } }
    )
}
