package com.example.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.ItemEntity
import com.example.ui.theme.FrostedGlassCard
import com.example.ui.theme.GlassOrbButton
import com.example.ui.viewmodel.SprachCenterViewModel
import kotlinx.coroutines.flow.MutableStateFlow

@Composable
internal fun RecorderTab(vm: SprachCenterViewModel, t: Labels, allItems: List<ItemEntity>) {
    val recording by vm.recorderEngine.isRecording.collectAsState()
    val playing by vm.recorderEngine.playingPath.collectAsState()
    val withMic = rememberMicGate()
    FrostedGlassCard {
        Title(t("tab_recorder"))
        Row(verticalAlignment = Alignment.CenterVertically) {
            GlassOrbButton(
                onClick = { if (recording) vm.stopVoiceRecording() else withMic { vm.startVoiceRecording() } },
                size = 96.dp,
                isActive = recording
            ) { Text(t(if (recording) "stop" else "start_rec"), fontSize = 12.sp, textAlign = TextAlign.Center) }
            if (recording) Text(t("rec_in_progress"), Modifier.padding(start = 12.dp), color = Color(0xFFD32F2F), fontWeight = FontWeight.Bold)
        }
    }
    FrostedGlassCard {
        Title(t("recent_recordings"))
        allItems.filter { it.type == "rec" && it.filePath.isNotBlank() }.forEach { rec ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${rec.name} · ${rec.dur}", Modifier.weight(1f), fontSize = 13.sp)
                val isPlaying = playing == rec.filePath
                Pill(if (isPlaying) "■" else "▶", isPlaying) {
                    if (isPlaying) vm.recorderEngine.stopPlayback() else vm.recorderEngine.play(rec.filePath)
                }
            }
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun SttTab(vm: SprachCenterViewModel, t: Labels) {
    val listening by vm.sttEngine.isListening.collectAsState()
    val lang by vm.sttSelectedLang.collectAsState()
    val text by vm.sttText.collectAsState()
    val withMic = rememberMicGate()
    FrostedGlassCard {
        Title(t("stt_title"))
        Choice(t("speech_lang"), LANGS, lang) { vm.sttSelectedLang.value = it }
        Row(Modifier.padding(vertical = 8.dp)) {
            Pill(t(if (listening) "stop_listening" else "start_listening"), listening) {
                if (listening) vm.sttEngine.stopListening() else withMic { vm.sttEngine.startListening(lang) }
            }
        }
        Sub(t("transcript"))
        Input(text, { vm.sttText.value = it }, t("transcript_hint"), minLines = 5)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Pill(t("clear")) { vm.sttText.value = "" }
            Pill(t("save_now")) {
                if (text.isBlank()) vm.showToast("Lütfen bir metin girin")
                else {
                    vm.addItem(type = "stt", name = "📝 ${now()}", text = text)
                    vm.showToast("Kaydedildi ✓")
                }
            }
            Pill(t("send_to_tr")) {
                vm.trInputText.value = text
                vm.selectTab("translator")
            }
        }
    }
}

@Composable
internal fun TtsTab(vm: SprachCenterViewModel, t: Labels) {
    val text by vm.ttsText.collectAsState()
    val lang by vm.ttsLang.collectAsState()
    val voice by vm.ttsVoiceType.collectAsState()
    val effect by vm.ttsEffect.collectAsState()
    FrostedGlassCard {
        Title(t("tts_title"))
        Column(Modifier.clickable { vm.ttsLang.value = "ar" }.padding(vertical = 6.dp)) {
            Title(t("arabic_banner_title"))
            Sub(t("arabic_banner_sub"))
        }
        Sub(t("text_input"))
        Input(text, { vm.ttsText.value = it }, t("tts_hint"))
        Choice(t("read_lang"), LANGS, lang) { vm.ttsLang.value = it }
        Sub(t("voice_char"))
        Choice("", listOf("f" to "♀ Kadın", "m" to "♂ Erkek", "c" to "🧒 Çocuk"), voice) { vm.ttsVoiceType.value = it }
        Choice("", listOf("normal" to "Normal", "deep" to "Derin", "thin" to "İnce", "robot" to "Robot"), effect) { vm.ttsEffect.value = it }
        SliderRow("Hız", vm.ttsSpeed, 0.5f..2f)
        SliderRow("Perde", vm.ttsPitch, 0.5f..2f)
        SliderRow("Ses", vm.ttsVolume, 0f..1f)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Pill(t("read_now")) { vm.speakAndSaveTtsAudio() }
            Pill(t("stop")) { vm.ttsEngine.stop() }
        }
    }
}

@Composable
private fun SliderRow(label: String, flow: MutableStateFlow<Float>, range: ClosedFloatingPointRange<Float>) {
    val value by flow.collectAsState()
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("$label %.2f".format(value), Modifier.padding(end = 8.dp), fontSize = 12.5.sp)
        Slider(value, { flow.value = it }, valueRange = range)
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun AmbientTab(vm: SprachCenterViewModel, t: Labels, uiLang: String) {
    val active by vm.ambientEngine.activeSoundKeys.collectAsState()
    FrostedGlassCard {
        Title(t("ambient_title"))
        Sub(t("ambient_sub"))
        Pill(t("stop_all")) { vm.ambientEngine.stopAll() }
        FlowRow(Modifier.padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            vm.ambientEngine.ambientList.forEach { a ->
                val name = when (uiLang) { "de" -> a.nameDe; "en" -> a.nameEn; "fr" -> a.nameFr; "ar" -> a.nameAr; else -> a.nameTr }
                Pill("${a.icon} $name", a.key in active) { vm.ambientEngine.toggleSound(a.key) }
            }
        }
    }
}
