/*
 * Exercises recording, speech recognition, text-to-speech and ambient sound through the UI, with
 * Robolectric shadows driving the device services. Before each test the microphone permission is
 * granted and every MediaPlayer is given a 5 000 ms duration. Tests push recognizer results and
 * synthesis outcomes by hand. They then poll the database, the view model flows and the screen for
 * the effect.
 */
package com.example

import android.Manifest
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import java.io.File
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

class DeviceJobsTest : AppTest() {

    @Before
    fun grantMicrophoneAndMedia() {
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Every media source reports a 5 000 ms length and no preparation delay, so players can
        // prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5_000, 0) }
    }

    @Test
    fun aRecordingIsStoredWithItsDurationInTheActiveFolderAndPlaysBack() {
        untilDefaultFolders()
        // Opening genel and then choosing the SES entry makes ses the active folder. The stored
        // recording must land in that folder.
        tap("GENEL")
        rule.onNodeWithText("SES").performClick()
        tab("recorder")
        tap(t("start_rec"))
        rule.onNodeWithText(t("rec_in_progress")).assertExists()
        tap(t("stop"))
        until { items().size == 1 }
        val rec = items().single()
        assertEquals("rec" to "ses", rec.type to rec.folderId)
        // The duration must look like minutes:seconds, such as "0:03". The raw value is used as
        // the failure message.
        assertTrue(rec.dur, rec.dur.matches(Regex("\\d+:\\d\\d")))
        untilShown(hasText("${rec.name} · ${rec.dur}"))
        tap("▶")
        // Play sets playingPath to the item's file, and stop returns it to null.
        assertEquals(rec.filePath, vm.recorderEngine.playingPath.value)
        tap("■")
        assertEquals(null, vm.recorderEngine.playingPath.value)
        // Leaving the app while recording releases the microphone.
        tap(t("start_rec"))
        val recorder = vm.recorderEngine
        // The engine is captured before the activity is destroyed, so the check does not go
        // through the destroyed activity. isRecording must be false afterwards.
        rule.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        assertFalse(recorder.isRecording.value)
    }

    @Test
    fun recognitionResultsReachTheTranscriptAndTranslatorAndSaveNowStoresThem() {
        untilDefaultFolders()
        tab("stt")
        tap(t("start_listening"))
        // The shadow of the recognizer created by the tap lets the test deliver partial and final
        // results.
        val recognizer = Shadow.extract<ShadowSpeechRecognizer>(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        recognizer.triggerOnPartialResults(results("merhaba"))
        until { vm.sttText.value == "merhaba" }
        recognizer.triggerOnResults(results("merhaba dünya"))
        until { vm.sttText.value == "merhaba dünya" }
        rule.onNodeWithText("merhaba dünya").assertExists()
        // The growing transcript keeps filling the input it started in, the translator's.
        assertEquals("merhaba dünya" to "", vm.trInputText.value to vm.sumInputText.value)
        tap(t("stop_listening"))
        tap(t("save_now"))
        until { items().any { it.type == "stt" && it.text == "merhaba dünya" } }
    }

    /**
     * Wraps text as the single recognition candidate under RESULTS_RECOGNITION.
     */
    private fun results(text: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }

    @Test
    fun readNowSpeaksAndStoresAVoiceItemWhileBlankTextIsRefused() {
        untilDefaultFolders()
        val tts = Shadow.extract<ShadowTextToSpeech>(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // Initialisation is completed by hand. Two Turkish voices are registered so that the male
        // and female choices have voices to pick.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        for (name in listOf("tr-tr-x-female", "tr-tr-x-male")) {
            ShadowTextToSpeech.addVoice(Voice(name, Locale("tr", "TR"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        }
        tab("tts")
        tap(t("read_now"))
        // Reading with an empty field must only show the toast.
        untilToast("Lütfen bir metin girin")
        tap("♂ Erkek")
        type(t("tts_hint"), "merhaba")
        // The next synthesis to file fails, so the item stored by this read must have an empty
        // filePath.
        tts.simulateSynthesizeToFileResult(TextToSpeech.ERROR_SYNTHESIS)
        tap(t("read_now"))
        until { items().any { it.text == "merhaba" } }
        assertEquals("tr-tr-x-male", tts.currentVoice.name)
        // A failed synthesis attaches no file.
        assertEquals("", items().single().filePath)
        var spoken = false
        // speak is called on the UI thread, and its completion callback must fire.
        rule.runOnUiThread { vm.ttsEngine.speak("tamam") { spoken = true } }
        until { spoken }

        vm.ttsText.value = ""
        tts.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS)
        // The arabic_banner_title banner switches ttsLang to "ar". With synthesis now succeeding,
        // the saved item's name is tagged [AR] and its file exists.
        tap(t("arabic_banner_title"))
        assertEquals("ar", vm.ttsLang.value)
        type(t("tts_hint"), "السلام عليكم")
        tap(t("read_now"))
        until { items().any { it.name.startsWith("🎙️ Seslendirme [AR]") && it.text == "السلام عليكم" && File(it.filePath).exists() } }
        assertEquals("السلام عليكم", tts.lastSpokenText)
    }

    @Test
    fun ambientTilesLoopUntilTappedAgainOrStopAll() {
        tab("ambient")
        val rain = "🌧️ Şiddetli Yağmur"
        val fire = "🔥 Şömine & Kamp Ateşi"
        tap(rain)
        tap(fire)
        // Tiles toggle independently. Two taps add both keys, a second tap on rain removes only
        // its key, and stop all empties the set.
        until { vm.ambientEngine.activeSoundKeys.value == setOf("rain_heavy", "fire") }
        rule.onNodeWithText(rain).assertIsSelected()
        tap(rain)
        until { vm.ambientEngine.activeSoundKeys.value == setOf("fire") }
        rule.onNodeWithText(rain).assertIsNotSelected()
        tap(t("stop_all"))
        until { vm.ambientEngine.activeSoundKeys.value.isEmpty() }
        rule.onNodeWithText(fire).assertIsNotSelected()
    }

    @Test
    fun soundsStoppedWhileTheyLoadNeverPlay() {
        val loaded = CountDownLatch(1)
        val players = CopyOnWriteArrayList<ShadowMediaPlayer>()
        // Every MediaPlayer creation blocks on the latch, so all four taps happen while loading is
        // stuck. Rain and fire create two players in total. Once released, both must reach
        // State.END, and no sound stays active.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player; loaded.await(10, TimeUnit.SECONDS) }
        tab("ambient")
        tap("🌧️ Şiddetli Yağmur")
        tap("🌧️ Şiddetli Yağmur")
        tap("🔥 Şömine & Kamp Ateşi")
        tap(t("stop_all"))
        loaded.countDown()
        until { players.size == 2 && players.all { it.state == ShadowMediaPlayer.State.END } }
        assertTrue(vm.ambientEngine.activeSoundKeys.value.isEmpty())
    }
}
