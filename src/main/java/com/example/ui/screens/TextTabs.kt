/*
 * Composable tabs for translation, summarising and action items. Each tab collects the view
 * model's state flows with collectAsState so the screen redraws on change, and writes edits
 * straight back into those flows' values. Work such as translating or summarising is started
 * through view model methods, and their results come back through the same flows. ActionsTab also
 * reads currentFolderItems, lists only entries of type "act", and edits them through toggle and
 * delete calls.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.FrostedGlassCard
import com.example.ui.viewmodel.SprachCenterViewModel

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun TranslatorTab(vm: SprachCenterViewModel, t: Labels) {
    val clipboard = LocalClipboardManager.current
    val source by vm.trSourceLang.collectAsState()
    val target by vm.trTargetLang.collectAsState()
    val input by vm.trInputText.collectAsState()
    val output by vm.trOutputText.collectAsState()
    val loading by vm.trIsLoading.collectAsState()
    FrostedGlassCard {
        Title(t("tr_title"))
        Sub(t("tr_sub"))
        // Only the source list gets the extra "auto" option, placed first. The target must always
        // be a concrete language from LANGS.
        Choice(t("source_lang"), listOf("auto" to t("auto_detect")) + LANGS, source) { vm.trSourceLang.value = it }
        Choice(t("target_lang"), LANGS, target) { vm.trTargetLang.value = it }
        Input(input, { vm.trInputText.value = it }, t("tr_hint"))
        FlowRow(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // While loading, the label gains an hourglass, the pill is shown selected and the
            // click is ignored. A second translation therefore cannot start before the first ends.
            Pill(if (loading) "⏳ ${t("tr_button")}" else t("tr_button"), loading) { if (!loading) vm.executeTranslation() }
            Pill("⇄") { vm.swapTranslationLanguages() }
        }
        // The output field is read-only and its change callback does nothing. Its text changes
        // only when the view model updates trOutputText.
        Input(output, {}, t("tr_out_hint"), readOnly = true)
        FlowRow(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Pill("🔊 ${t("speak")}") { vm.speakTranslation() }
            Pill("💾 ${t("speak")} + ${t("save")}") { vm.speakAndSaveTranslationAudio() }
            Pill("📋") {
                // This copies the current output as it is, even when empty, and then shows the
                // copied toast.
                clipboard.setText(AnnotatedString(output))
                vm.showToast(t("copied"))
            }
        }
    }
}

@Composable
internal fun SummaryTab(vm: SprachCenterViewModel, t: Labels) {
    val input by vm.sumInputText.collectAsState()
    val length by vm.sumLength.collectAsState()
    val focus by vm.sumFocus.collectAsState()
    val keywords by vm.sumKeywords.collectAsState()
    val output by vm.sumOutputText.collectAsState()
    FrostedGlassCard {
        Title(t("sum_title"))
        Input(input, { vm.sumInputText.value = it }, t("sum_hint"), minLines = 5)
        // The stored values are 3, 5 and 10, each paired with a label. Choosing the middle option
        // writes 5 into sumLength.
        Choice(t("sum_len"), listOf(3 to t("sum_len_short"), 5 to t("sum_len_mid"), 10 to t("sum_len_long")), length) { vm.sumLength.value = it }
        // Label keys are built from each code, so "dec" looks up "focus_dec". The code itself is
        // what sumFocus stores.
        Choice(t("sum_focus"), listOf("gen", "dec", "prob", "idea").map { it to t("focus_$it") }, focus) { vm.sumFocus.value = it }
        Row(Modifier.padding(vertical = 8.dp)) { Pill(t("sum_button")) { vm.executeSummary() } }
        // The keyword and result sections appear only when there is something to show. Keywords
        // are joined with " · ", so ["a", "b"] shows as "a · b".
        if (keywords.isNotEmpty()) {
            Sub(t("keywords"))
            Text(keywords.joinToString(" · "), fontWeight = FontWeight.Bold)
        }
        if (output.isNotBlank()) {
            Sub(t("sum_result"))
            Text(output, fontSize = 14.sp)
        }
    }
}

@Composable
internal fun ActionsTab(vm: SprachCenterViewModel, t: Labels) {
    val input by vm.actInputText.collectAsState()
    val items by vm.currentFolderItems.collectAsState()
    FrostedGlassCard {
        Title(t("act_title"))
        Sub(t("act_sub"))
        Input(input, { vm.actInputText.value = it }, t("act_hint"))
        Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            Pill(t("act_auto_extract")) { vm.extractActionsFromText() }
            Pill(t("act_manual_add")) {
                // Blank or whitespace-only input only shows a toast. Otherwise the trimmed text
                // becomes an "act" item's name and the field is cleared, so a second tap toasts
                // instead of adding a duplicate.
                if (input.isBlank()) vm.showToast("Lütfen bir metin girin")
                else {
                    vm.addItem(type = "act", name = input.trim())
                    vm.actInputText.value = ""
                    vm.showToast("Kaydedildi ✓")
                }
            }
        }
    }
    FrostedGlassCard {
        Title(t("act_list"))
        // Only "act" items of the currently open folder are listed. A done item shows a tick, is
        // drawn selected and has its text struck through.
        items.filter { it.type == "act" }.forEach { item ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Pill(if (item.done) "✓" else "○", item.done) { vm.toggleActionDone(item) }
                // The priority is upper-cased inside brackets, so pri "high" with name "Call"
                // shows "[HIGH] Call".
                Text(
                    "[${item.pri.uppercase()}] ${item.name}",
                    Modifier.weight(1f).padding(horizontal = 8.dp),
                    fontSize = 13.sp,
                    textDecoration = if (item.done) TextDecoration.LineThrough else null
                )
                Pill(t("delete")) { vm.deleteItem(item) }
            }
        }
    }
}
