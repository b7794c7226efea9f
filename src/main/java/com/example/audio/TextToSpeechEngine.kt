package com.example.audio

import android.content.Context
import android.speech.tts.TextToSpeech
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class TextToSpeechEngine(private val context: Context) : TextToSpeech.OnInitListener {
    private var tts: TextToSpeech? = null
    private var isInitialized = false

    private val _isSpeaking = MutableStateFlow(false)
    val isSpeaking: kotlinx.coroutines.flow.StateFlow<Boolean> = _isSpeaking.asStateFlow()

    // Completion callbacks by utterance id, called with true on done and false on error or stop.
    private val doneCallbacks = ConcurrentHashMap<String, (Boolean) -> Unit>()

    init {
        tts = TextToSpeech(context.applicationContext, this)
    }

    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            isInitialized = true
            tts?.language = Locale.forLanguageTag("tr-TR")
            
            tts?.setOnUtteranceProgressListener(object : android.speech.tts.UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {
                    _isSpeaking.value = true
                }
                override fun onDone(utteranceId: String?) {
                    _isSpeaking.value = false
                    doneCallbacks.remove(utteranceId)?.invoke(true)
                }
                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String?) {
                    _isSpeaking.value = false
                    doneCallbacks.remove(utteranceId)?.invoke(false)
                }
                override fun onError(utteranceId: String?, errorCode: Int) {
                    _isSpeaking.value = false
                    doneCallbacks.remove(utteranceId)?.invoke(false)
                }
                override fun onStop(utteranceId: String?, interrupted: Boolean) {
                    doneCallbacks.remove(utteranceId)?.invoke(false)
                }
            })
        }
    }

    /**
     * Speaks the given text using a chosen voice style, applying pitch and rate effects.
     */
    fun speak(
        text: String,
        langCode: String = "tr",
        voiceType: String = "f", // "f" = female, "m" = male, "c" = child
        fx: String = "normal", // "normal", "deep", "thin", "robot"
        rate: Float = 1.0f,
        pitch: Float = 1.0f,
        vol: Float = 1.0f,
        onDone: () -> Unit = {}
    ) {
        // Calls made before onInit reports success, after shutdown, or with blank text return
        // without speaking, and onDone runs at once.
        if (!isInitialized || tts == null || text.isBlank()) {
            onDone()
            return
        }

        // 1. Target Locale (Language)
        val targetLocale = getSupportedLocale(langCode)

        // 2. Configure language in TTS engine
        try {
            val result = tts?.setLanguage(targetLocale)
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                // Fall back to the bare language locale without a country
                if (langCode == "ar") tts?.language = Locale("ar") 
                else if (langCode == "tr") tts?.language = Locale("tr")
            }
        } catch (e: Exception) { }

        // 3. Apply voice pitch characteristics based on selected persona
        var finalPitch = pitch
        var finalSpeed = rate

        when (voiceType) {
            "m" -> { // Male Voice style: lower base pitch
                // Pitch 1.0 becomes 0.75; pitch 0.6 would give 0.35 and is raised to 0.5.
                finalPitch = (finalPitch - 0.25f).coerceAtLeast(0.5f)
            }
            "c" -> { // Child Voice style: higher base pitch
                // Pitch 1.0 becomes 1.5; pitch 1.8 would give 2.3 and is capped at 2.0.
                finalPitch = (finalPitch + 0.5f).coerceAtMost(2.0f)
            }
        }

        // 4. Apply effects based on selected effect type
        when (fx) {
            "deep" -> { // Deep/Bass effect
                // Effects apply after the voice type. Male plus deep at pitch 1.0 gives 0.75 *
                // 0.55 = 0.4125, just above the 0.4 floor.
                finalPitch *= 0.55f
                finalPitch = finalPitch.coerceAtLeast(0.4f)
            }
            "thin" -> { // High-pitch helium/thin effect
                // Child plus thin at pitch 1.0 gives 1.5 * 1.5 = 2.25, capped at 2.0.
                finalPitch *= 1.5f
                finalPitch = finalPitch.coerceAtMost(2.0f)
            }
            "robot" -> { // Robotic effect
                // Male plus robot at pitch 1.0 gives 0.75 * 0.45 = 0.3375, raised to 0.4.
                finalPitch *= 0.45f
                finalPitch = finalPitch.coerceAtLeast(0.4f)
                // Rate 1.0 becomes 0.85; rate 0.5 would become 0.425 and is raised to 0.5.
                finalSpeed *= 0.85f
                finalSpeed = finalSpeed.coerceAtLeast(0.5f)
            }
        }

        // Apply parameters
        tts?.setPitch(finalPitch)
        // Pitch and rate stay set on the shared engine until the next call changes them.
        tts?.setSpeechRate(finalSpeed)

        // 5. Select a voice of the target language matching the voice type, if available
        try {
            val voices = tts?.voices ?: emptySet()
            // Only the language is compared, so a tr-TR target accepts any Turkish voice
            // regardless of country.
            val matchingVoices = voices.filter { it.locale.language == targetLocale.language }
            if (matchingVoices.isNotEmpty()) {
                // Keyword selection for male/child/female
                val selectedVoice = matchingVoices.firstOrNull { v ->
                    val name = v.name.lowercase()
                    // Picks the first voice in set order whose lowercased name contains a keyword
                    // for the type ("male" and "man" not as part of "female" or "woman"); anything
                    // other than "m" or "c" uses the female list.
                    when (voiceType) {
                        "m" -> !name.contains("female") && !name.contains("woman") && (name.contains("male") || name.contains("man") || name.contains("tarik") || name.contains("david"))
                        "c" -> name.contains("child") || name.contains("kid")
                        else -> name.contains("female") || name.contains("woman") || name.contains("zeina") || name.contains("mouna") || name.contains("sara")
                    }
                } ?: matchingVoices.first()

                // When no name matches, the first voice of the language is used, so a voice is
                // always set once any voice of that language exists.
                tts?.voice = selectedVoice
            }
        } catch (e: Exception) { }

        // 6. Normalize Unicode formatting
        val stylizedText = java.text.Normalizer.normalize(text.trim(), java.text.Normalizer.Form.NFC)

        // 7. Output Volume configuration through bundle
        val params = android.os.Bundle()
        // Volume is clamped, so 1.5 is sent as 1.0.
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, vol.coerceIn(0.0f, 1.0f))

        // This is set before the listener's onStart fires, so observers see speaking at once.
        _isSpeaking.value = true
        val utteranceId = "tts_${System.currentTimeMillis()}"
        doneCallbacks[utteranceId] = { onDone() }
        // QUEUE_FLUSH drops anything still queued or playing. A request the engine refuses gets
        // no listener call, so it ends here.
        if (tts?.speak(stylizedText, TextToSpeech.QUEUE_FLUSH, params, utteranceId) != TextToSpeech.SUCCESS) {
            _isSpeaking.value = false
            doneCallbacks.remove(utteranceId)?.invoke(false)
        }
    }

    /**
     * Synthesize custom text with selected engine parameters to an audio file
     */
    fun synthesizeToFile(
        text: String,
        langCode: String = "tr",
        voiceType: String = "f",
        fx: String = "none",
        rate: Float = 1.0f,
        pitch: Float = 1.0f,
        vol: Float = 1.0f,
        outputFile: File,
        onDone: (Boolean) -> Unit
    ) {
        if (!isInitialized || tts == null || text.isBlank()) {
            onDone(false)
            return
        }

        // 1. Target Locale (Language)
        val targetLocale = getSupportedLocale(langCode)

        // 2. Configure language in TTS
        try {
            val result = tts?.setLanguage(targetLocale)
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                if (langCode == "ar") tts?.setLanguage(Locale("ar"))
            }
        } catch (e: Exception) { }

        // 3. Apply voice pitch characteristics
        var finalPitch = pitch
        var finalSpeed = rate

        when (voiceType) {
            "m" -> { finalPitch = (finalPitch - 0.25f).coerceAtLeast(0.5f) }
            "c" -> { finalPitch = (finalPitch + 0.5f).coerceAtMost(2.0f) }
        }

        // 4. Effects
        when (fx) {
            "deep" -> { finalPitch = (finalPitch * 0.55f).coerceAtLeast(0.4f) }
            "thin" -> { finalPitch = (finalPitch * 1.5f).coerceAtMost(2.0f) }
            "robot" -> {
                finalPitch = (finalPitch * 0.45f).coerceAtLeast(0.4f)
                finalSpeed = (finalSpeed * 0.85f).coerceAtLeast(0.5f)
            }
        }

        tts?.setPitch(finalPitch)
        tts?.setSpeechRate(finalSpeed)

        // 5. Normalize String
        val stylizedText = java.text.Normalizer.normalize(text.trim(), java.text.Normalizer.Form.NFC)

        // 6. Volume and Synth parameters
        val params = android.os.Bundle()
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, vol.coerceIn(0.0f, 1.0f))

        val utteranceId = "synth_${System.currentTimeMillis()}"
        
        // Start saving. SUCCESS here means the request was queued: onDone runs from the listener
        // once the file is written or synthesis fails.
        doneCallbacks[utteranceId] = onDone
        val result = tts?.synthesizeToFile(stylizedText, params, outputFile, utteranceId)
        
        if (result != TextToSpeech.SUCCESS) {
            doneCallbacks.remove(utteranceId)?.invoke(false)
        }
    }

    fun stop() {
        tts?.stop()
        // The listener's onStop only ends the utterance's callback, so the flag is cleared here.
        _isSpeaking.value = false
    }

    fun shutdown() {
        tts?.stop()
        tts?.shutdown()
        // A shut-down instance is never re-created; later speak calls do nothing and
        // synthesizeToFile reports false.
        tts = null
        isInitialized = false
    }

    private fun getSupportedLocale(langCode: String): Locale {
        // Codes are matched case-insensitively; unknown codes fall back to English.
        return when (langCode.lowercase()) {
            "tr" -> Locale.forLanguageTag("tr-TR")
            "en" -> Locale.ENGLISH
            "ar" -> Locale.forLanguageTag("ar-SA")
            "de" -> Locale.GERMAN
            "fr" -> Locale.FRENCH
            "es" -> Locale.forLanguageTag("es-ES")
            "ru" -> Locale.forLanguageTag("ru-RU")
            "pt" -> Locale.forLanguageTag("pt-PT")
            "it" -> Locale.ITALIAN
            "nl" -> Locale.forLanguageTag("nl-NL")
            "pl" -> Locale.forLanguageTag("pl-PL")
            "zh" -> Locale.CHINESE
            "ja" -> Locale.JAPANESE
            "ko" -> Locale.KOREAN
            else -> Locale.ENGLISH
        }
    }
}
