/*
 * Holds the app's screen state and runs its recording, translation, text-to-speech, summary,
 * action-list, backup and settings workflows on top of a Room-backed repository. Folders, items
 * and settings come from repository flows cached with stateIn, and the per-folder list is derived
 * by combining all items with the selected folder id. Workflow methods read the public input
 * StateFlows the UI writes to, call an engine, write the result into output flows and save it
 * through addItem. addItem inserts in a new coroutine, so the database flows re-emit afterwards
 * and refresh the lists. Most save methods default their folder to the selected folder at the
 * moment of the call, and short status texts go through the shared toast flow.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.ai.ActionItemEngine
import com.example.ai.TextSummaryEngine
import com.example.audio.AmbientSoundEngine
import com.example.audio.SpeechToTextEngine
import com.example.audio.TextToSpeechEngine
import com.example.audio.VoiceRecorderEngine
import com.example.data.local.AppDatabase
import com.example.data.model.AppSettingsEntity
import com.example.data.model.FolderEntity
import com.example.data.model.ItemEntity
import com.example.data.repository.AppRepository
import com.example.network.TranslationService
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Every database change goes through the repository and mostly runs on viewModelScope; only the
 * seeding, TTS file saving and backup import/export paths switch to Dispatchers.IO.
 */
class SprachCenterViewModel(application: Application) : AndroidViewModel(application) {
    
    // DB and Repository
    private val db = AppDatabase.getDatabase(application)
    /**
     * Internal rather than private, so code outside the class in the same module can reach the
     * DAO-backed repository directly.
     */
    internal val repository = AppRepository(db.appDao())

    // Engines
    val recorderEngine = VoiceRecorderEngine(application)
    /**
     * Only onCleared uses it here, to stop all ambient playback; the engines are public so the UI
     * can drive them directly.
     */
    val ambientEngine = AmbientSoundEngine(application)
    val ttsEngine = TextToSpeechEngine(application)
    val sttEngine = SpeechToTextEngine(application)
    /**
     * Used only by executeTranslation, and any exception it throws there becomes the error
     * placeholder text.
     */
    val translationService = TranslationService()
    /**
     * summaryEngine and actionEngine are called synchronously on the caller's thread, unlike the
     * translation service, which is called inside a coroutine.
     */
    val summaryEngine = TextSummaryEngine()
    val actionEngine = ActionItemEngine()

    // UI State
    private val _currentTab = MutableStateFlow("folders")
    /**
     * Read-only view of the tab key that selectTab writes; it starts on "folders".
     */
    val currentTab = _currentTab.asStateFlow()

    /**
     * Only changeFontScale clamps writes, so the value stays within -4 to 6 as long as every
     * change goes through it or resetFontScale.
     */
    private val _fontScaleDelta = MutableStateFlow(0f) // -4 to +6
    val fontScaleDelta = _fontScaleDelta.asStateFlow()

    /**
     * Many save methods use this as their default folderId, and currentFolderItems filters by it;
     * "genel" is the base folder that deleteFolder refuses to remove.
     */
    internal val _selectedFolderId = MutableStateFlow("genel")
    val selectedFolderId = _selectedFolderId.asStateFlow()

    /**
     * Holds item ids, not entities; folder changes, bulk deletes and clearAllData empty it, and
     * deleteItem removes a single id.
     */
    private val _selectedItemIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedItemIds = _selectedItemIds.asStateFlow()

    /**
     * Null means no message is pending. Because StateFlow drops a value equal to the current one,
     * showing the same text twice without clearToast in between emits only once.
     */
    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage = _toastMessage.asStateFlow()

    // Collecting Flows from Room
    val folders = repository.allFolders
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), listOf(FolderEntity("genel", "Genel", "📁")))

    /**
     * Like folders, this is a cached stateIn value: it holds database rows only after a collector
     * has subscribed, stops upstream 5 s after the last one leaves, and keeps its last value
     * afterwards. Before any subscription, exportBackupJson and toggleSelectAllInFolder see only
     * the initial value.
     */
    val allItems = repository.allItems
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * A missing settings row is mapped to a default AppSettingsEntity, so settings.value is never
     * null and the update methods can always copy from it.
     */
    val settings = repository.appSettings
        .map { it ?: AppSettingsEntity() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), AppSettingsEntity())

    // Filtered items in focused folder
    val currentFolderItems = combine(allItems, _selectedFolderId) { items, folderId ->
        items.filter { it.folderId == folderId }.sortedByDescending { it.date }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Translation states
    val trSourceLang = MutableStateFlow("auto")
    /**
     * Source "auto" marks language detection; swapTranslationLanguages refuses to swap in that
     * case, because "auto" cannot become a target.
     */
    val trTargetLang = MutableStateFlow("en")
    val trInputText = MutableStateFlow("")
    /**
     * Holds either the last translation or one of the two placeholder texts set by
     * executeTranslation, both of which begin with "Çev".
     */
    val trOutputText = MutableStateFlow("")
    /**
     * Set to true before the request starts and reset in the finally block, so it returns to false
     * on both success and failure.
     */
    val trIsLoading = MutableStateFlow(false)

    // Summary Text Input states
    val sumInputText = MutableStateFlow("")
    /**
     * Passed to summarize as sentenceCount, so the default asks for five sentences.
     */
    val sumLength = MutableStateFlow(5)
    val sumFocus = MutableStateFlow("gen")
    /**
     * Replaced on every summary run with the keywords from the latest result.
     */
    val sumKeywords = MutableStateFlow<List<String>>(emptyList())
    val sumOutputText = MutableStateFlow("")

    // Action items scanning workflow
    val actInputText = MutableStateFlow("")

    // Speech-to-text states
    val sttSelectedLang = MutableStateFlow("tr")
    /**
     * Keeps the last routed transcript; the live router compares the input fields with it to find
     * the field the current dictation is filling.
     */
    val sttText = MutableStateFlow("")

    // TTS (text-to-speech) states
    val ttsText = MutableStateFlow("")
    /**
     * These TTS values are read together only when speakAndSaveTtsAudio starts, so changes made
     * after that call do not affect its playback or its saved file.
     */
    val ttsLang = MutableStateFlow("tr")
    val ttsVoiceType = MutableStateFlow("f")
    val ttsEffect = MutableStateFlow("normal")
    val ttsSpeed = MutableStateFlow(1.0f)
    val ttsPitch = MutableStateFlow(1.0f)
    val ttsVolume = MutableStateFlow(1.0f)

    // QR Code state
    internal val _qrBitmap = MutableStateFlow<Bitmap?>(null)
    /**
     * Stays null until generateQrCode succeeds and is replaced by each new successful run.
     */
    val qrBitmap = _qrBitmap.asStateFlow()

    /**
     * The two launches are independent: seeding runs on IO, while the transcript collector stays
     * on the scope's main dispatcher for the life of the ViewModel.
     */
    init {
        // Seed the default folders when at most one folder exists
        viewModelScope.launch(Dispatchers.IO) {
            // first() takes a single snapshot of the folder table, so seeding does not run again
            // when later emissions arrive.
            val currentFolders = repository.allFolders.first()
            // A fresh database with 0 folders, or one holding only a single folder, gets the ten
            // defaults; with 2 or more folders nothing is inserted.
            if (currentFolders.size <= 1) {
                val defaults = listOf(
                    FolderEntity("genel", "GENEL", "📁"),
                    FolderEntity("toplantilar", "Toplantılar", "💼"),
                    FolderEntity("fikirler", "FİKİRLER", "💡"),
                    FolderEntity("ayet_dua", "AYET & DUA", "⭐"),
                    FolderEntity("ses", "SES", "🎵"),
                    FolderEntity("proje1", "PROJE - 1", "📁"),
                    FolderEntity("duzenleme", "DÜZENLEME", "🎓"),
                    FolderEntity("tercumeler", "TERCÜMELER", "🌐"),
                    FolderEntity("kurallar", "KURALLAR", "🔥"),
                    FolderEntity("meeting_notes", "Meeting-Notes 26", "📁")
                )
                // Inserts run one after another on the IO coroutine, and the folders flow re-emits
                // as they land.
                defaults.forEach { repository.insertFolder(it) }
            }
        }

        // Feed transcript live updates to appropriate item inputs when dictating
        viewModelScope.launch {
            // Each transcript update is routed only while the engine reports listening, and goes
            // to at most one field, tried in the order translation, summary, action list. A field
            // is only written when it is blank, still holds the previous transcript (so a growing
            // transcript keeps filling the field it started in), or when the translation and
            // summary inputs hold the same text.
            sttEngine.liveTranscript.collect { text ->
                if (sttEngine.isListening.value) {
                    // Captured before the overwrite below, so the field checks compare against the
                    // transcript that came before this update.
                    val previous = sttText.value
                    // Updated on every transcript emitted while listening, even when none of the
                    // three fields accepts the text.
                    sttText.value = text
                    // Translation input
                    if (trInputText.value.isBlank() || trInputText.value == previous || trInputText.value == sumInputText.value) {
                        // Example: with all inputs blank, "hallo" goes here; the next update,
                        // "hallo welt", also lands here because the field still equals the
                        // previous "hallo".
                        trInputText.value = text
                    }
                    // Summarization input
                    else if (sumInputText.value.isBlank() || sumInputText.value == previous || sumInputText.value == trInputText.value) {
                        // Reached only when the translation input holds other text, for example
                        // something typed by hand, so continued dictation fills the summary input
                        // instead.
                        sumInputText.value = text
                    }
                    // Action checklist input
                    else if (actInputText.value.isBlank() || actInputText.value == previous) {
                        // When all three fields hold unrelated text, the transcript updates only
                        // sttText and no input field.
                        actInputText.value = text
                    }
                }
            }
        }
    }

    // Interactions
    fun selectTab(tab: String) {
        _currentTab.value = tab
    }

    fun changeFontScale(delta: Float) {
        // Example: from 5, a delta of +2 gives 7, which is clamped to 6; from -3, a delta of -2
        // gives -4.
        _fontScaleDelta.value = (_fontScaleDelta.value + delta).coerceIn(-4f, 6f)
    }

    fun resetFontScale() {
        _fontScaleDelta.value = 0f
    }

    fun showToast(msg: String) {
        // Replaces any message that has not yet been cleared.
        _toastMessage.value = msg
    }

    fun clearToast() {
        _toastMessage.value = null
    }

    fun selectFolder(id: String) {
        _selectedFolderId.value = id
        _selectedItemIds.value = emptySet() // clear selection on folder change
    }

    /**
     * The id is built from the current time in milliseconds, and the success toast only appears
     * after the insert call returns.
     */
    fun createFolder(name: String, icon: String) {
        viewModelScope.launch {
            val folder = FolderEntity(
                id = "folder_${System.currentTimeMillis()}",
                name = name,
                icon = icon,
                createdAt = System.currentTimeMillis()
            )
            repository.insertFolder(folder)
            showToast("Klasör oluşturuldu: $name")
        }
    }

    fun deleteFolder(folderId: String) {
        if (folderId == "genel") return // Cannot delete base
        viewModelScope.launch {
            // The selection is checked only after the delete returns, so the list switches to the
            // base folder instead of filtering on an id that no longer exists.
            repository.deleteFolder(folderId)
            if (_selectedFolderId.value == folderId) {
                _selectedFolderId.value = "genel"
            }
            showToast("Klasör silindi")
        }
    }

    // Items multi-selection
    fun toggleSelectItem(id: String) {
        // A new set is built instead of mutating the current one, because StateFlow emits only
        // when it is given a value that is not equal to the old one.
        val current = _selectedItemIds.value.toMutableSet()
        if (current.contains(id)) current.remove(id) else current.add(id)
        _selectedItemIds.value = current
    }

    /**
     * Works on the cached list of the focused folder, which is empty until the combined flow has
     * been collected.
     */
    fun toggleSelectAllInFolder() {
        val items = currentFolderItems.value
        // Only the counts are compared: with 3 items in the folder and 3 ids selected, everything
        // is cleared; otherwise every id in the folder is selected.
        if (_selectedItemIds.value.size == items.size) {
            _selectedItemIds.value = emptySet()
        } else {
            _selectedItemIds.value = items.map { it.id }.toSet()
        }
    }

    fun deleteSelectedItems() {
        viewModelScope.launch {
            // Snapshotted before the suspend call, so ids selected while the delete runs are
            // cleared with the rest afterwards.
            val ids = _selectedItemIds.value.toList()
            // With nothing selected, the method returns without touching the database or showing a
            // toast.
            if (ids.isEmpty()) return@launch
            repository.deleteItemsByIds(ids)
            _selectedItemIds.value = emptySet()
            showToast("Seçilen kayıtlar silindi ✓")
        }
    }

    // Item actions
    fun addItem(
        type: String,
        name: String,
        text: String = "",
        folderId: String = _selectedFolderId.value,
        mime: String = "",
        dur: String = "",
        filePath: String = "",
        pri: String = "m",
        resp: String = "",
        due: String = ""
    ) {
        // The insert runs asynchronously, so this returns before the row exists. The id is
        // ItemEntity's own random UUID, so items added in one call never share it.
        viewModelScope.launch {
            // The date is stamped with the current time, which puts the new item at the top of
            // currentFolderItems, since that list is sorted newest first.
            val newItem = ItemEntity(
                type = type,
                name = name,
                text = text,
                folderId = folderId,
                date = System.currentTimeMillis(),
                mime = mime,
                dur = dur,
                pri = pri,
                resp = resp,
                due = due,
                filePath = filePath
            )
            repository.insertItem(newItem)
        }
    }

    fun updateItem(item: ItemEntity) {
        viewModelScope.launch {
            // The whole entity is written back, so every field of the passed copy replaces what is
            // stored.
            repository.updateItem(item)
            showToast("Güncellendi ✓")
        }
    }

    fun deleteItem(item: ItemEntity) {
        viewModelScope.launch {
            repository.deleteItem(item)
            // Removes the deleted id so that a later bulk delete or select-all count does not
            // include it.
            val set = _selectedItemIds.value.toMutableSet()
            set.remove(item.id)
            _selectedItemIds.value = set
            showToast("Silindi")
        }
    }

    fun toggleActionDone(item: ItemEntity) {
        viewModelScope.launch {
            // Flips done based on the passed snapshot: an item passed with done=false is saved
            // with done=true.
            repository.updateItem(item.copy(done = !item.done))
        }
    }

    // =========================================================================
    // RECORDING & TRANSLATION WORKFLOWS
    // =========================================================================

    fun startVoiceRecording() {
        recorderEngine.startRecording()
    }

    /**
     * The folderId default is evaluated when the call is made, so a recording saved after the user
     * switches folders still goes to the folder that was selected at that point.
     */
    fun stopVoiceRecording(folderId: String = _selectedFolderId.value) {
        // If no file comes back, or the returned file does not exist, no item is created.
        val file = recorderEngine.stopRecording()
        if (file != null && file.exists()) {
            // The length is converted with toInt before formatDuration turns it into the stored
            // duration text.
            val dur = recorderEngine.getAudioDurationSeconds(file)
            val durStr = recorderEngine.formatDuration(dur.toInt())
            // The same day.month.year hour:minute pattern is used for the names of recordings,
            // translations, speech files and summaries.
            val dateStr = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date())
            
            addItem(
                type = "rec",
                name = "🎙 $dateStr",
                mime = "audio/m4a",
                dur = durStr,
                filePath = file.absolutePath,
                folderId = folderId
            )
        }
    }

    fun executeTranslation(folderId: String = _selectedFolderId.value) {
        // Trimmed before the blank check, so input made only of spaces is rejected with a toast
        // and never sent.
        val text = trInputText.value.trim()

        if (text.isBlank()) {
            showToast("Lütfen bir metin girin")
            return
        }

        trIsLoading.value = true
        // The placeholder is set before the coroutine starts, so the UI shows progress right away.
        trOutputText.value = "Çevriliyor..."

        viewModelScope.launch {
            try {
                // The language values are read when the request starts, not when the call was
                // made.
                val res = translationService.translate(text, trSourceLang.value, trTargetLang.value)
                trOutputText.value = res

                // Add to local subfolder automatically as a tr
                val dateStr = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date())
                // Example: source "de" and target "en" give "[DE ➜ EN]"; an "auto" source shows
                // the magnifier symbol instead.
                val langFlagSrc = if (trSourceLang.value == "auto") "🔍" else trSourceLang.value.uppercase()
                val langFlagTgt = trTargetLang.value.uppercase()
                
                // The save starts its own coroutine, so the success toast below is set before the
                // insert has completed.
                addItem(
                    type = "tr",
                    name = "📄 Çeviri [$langFlagSrc ➜ $langFlagTgt] $dateStr",
                    text = res,
                    folderId = folderId
                )
                showToast("Çeviri metni kaydedildi ✓")
            } catch (e: Exception) {
                // This text also begins with "Çev", so the speak and swap methods treat it like
                // the loading placeholder.
                trOutputText.value = "Çeviri alınamadı. İnternet bağlantınızı kontrol edin."
                showToast("Çeviri hatası")
            } finally {
                // Runs after both success and failure, so the loading flag always returns to
                // false.
                trIsLoading.value = false
            }
        }
    }

    fun swapTranslationLanguages() {
        val curSrc = trSourceLang.value
        val curTgt = trTargetLang.value
        // A detected-language source cannot become a target, so the swap is skipped entirely,
        // including moving the output.
        if (curSrc == "auto") return
        
        trSourceLang.value = curTgt
        trTargetLang.value = curSrc
        
        // Move the last translation into the input for a fast round trip
        val curOutput = trOutputText.value
        // Placeholder and error texts are left in the output; only a real result moves into the
        // input, ready for a round trip.
        if (curOutput.isNotBlank() && !curOutput.startsWith("Çev")) {
            trInputText.value = curOutput
            trOutputText.value = ""
        }
    }

    fun speakTranslation() {
        val text = trOutputText.value
        // Blank output and the placeholder texts are not spoken.
        if (text.isNotBlank() && !text.startsWith("Çev")) {
            ttsEngine.speak(text, trTargetLang.value)
        }
    }

    fun speakAndSaveTranslationAudio(folderId: String = _selectedFolderId.value) {
        val text = trOutputText.value
        if (text.isBlank() || text.startsWith("Çev")) {
            showToast("Seslendirilecek çeviri bulunamadı")
            return
        }
        // Play it
        ttsEngine.speak(text, trTargetLang.value)
        // Save as file
        viewModelScope.launch(Dispatchers.IO) {
            // Falls back to internal storage when the app's external music directory is not
            // available.
            val saveDir = getApplication<Application>().getExternalFilesDir(Environment.DIRECTORY_MUSIC)
                ?: getApplication<Application>().filesDir
            // The millisecond timestamp in the name keeps successive saves from overwriting each
            // other.
            val targetFile = File(saveDir, "translation_${System.currentTimeMillis()}.wav")
            
            // The item is added from onDone in both outcomes; when synthesis fails or leaves no
            // file, the entry is stored with an empty filePath.
            ttsEngine.synthesizeToFile(
                text,
                trTargetLang.value,
                outputFile = targetFile,
                onDone = { success ->
                    val dateStr = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date())
                    addItem(
                        type = "rec",
                        name = "🔊 Çeviri Sesi [${trTargetLang.value.uppercase()}] $dateStr",
                        text = text,
                        folderId = folderId,
                        mime = "audio/wav",
                        dur = "0:05",
                        filePath = if (success && targetFile.exists()) targetFile.absolutePath else ""
                    )
                    showToast("Çeviri ses kaydı klasöre eklendi ✓")
                }
            )
        }
    }

    // =========================================================================
    // TTS (TEXT-TO-SPEECH) FUNCTIONS
    // =========================================================================

    fun speakAndSaveTtsAudio(folderId: String = _selectedFolderId.value) {
        val text = ttsText.value.trim()
        if (text.isBlank()) {
            showToast("Lütfen bir metin girin")
            return
        }
        
        // All values are snapshotted here, so the immediate playback and the saved file use
        // identical settings even if the controls change while the file is being synthesized.
        val lang = ttsLang.value
        val vType = ttsVoiceType.value
        val efx = ttsEffect.value
        val spd = ttsSpeed.value
        val ptc = ttsPitch.value
        val vol = ttsVolume.value

        // Play immediately
        ttsEngine.speak(text, lang, vType, efx, spd, ptc, vol)

        // Save to file
        viewModelScope.launch(Dispatchers.IO) {
            val saveDir = getApplication<Application>().getExternalFilesDir(Environment.DIRECTORY_MUSIC)
                ?: getApplication<Application>().filesDir
            // Uses the same storage fallback as the translation audio, with its own file prefix.
            val targetFile = File(saveDir, "tts_voice_${System.currentTimeMillis()}.wav")
            
            ttsEngine.synthesizeToFile(
                text = text,
                langCode = lang,
                voiceType = vType,
                fx = efx,
                rate = spd,
                pitch = ptc,
                vol = vol,
                outputFile = targetFile,
                onDone = { success ->
                    val dateStr = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date())
                    addItem(
                        type = "rec",
                        name = "🎙️ Seslendirme [${lang.uppercase()}] $dateStr",
                        text = text,
                        folderId = folderId,
                        mime = "audio/wav",
                        dur = "0:05",
                        filePath = if (success && targetFile.exists()) targetFile.absolutePath else ""
                    )
                    showToast("Ses kaydı klasöre kaydedildi ✓")
                }
            )
        }
    }

    // Item movement among folders
    fun moveItemToFolder(item: ItemEntity, targetFolderId: String) {
        viewModelScope.launch {
            // Only folderId changes in the copy; every other field keeps its snapshot value.
            repository.updateItem(item.copy(folderId = targetFolderId))
            showToast("Klasöre taşındı ✓")
        }
    }

    // =========================================================================
    // SUMMARIZATION + ACTIONS WORKFLOWS
    // =========================================================================

    fun executeSummary(folderId: String = _selectedFolderId.value) {
        // Unlike translation, the summary runs synchronously on the calling thread, and only the
        // save is asynchronous.
        val text = sumInputText.value.trim()
        if (text.isBlank()) {
            showToast("Lütfen bir metin girin")
            return
        }

        val res = summaryEngine.summarize(
            text = text,
            sentenceCount = sumLength.value,
            focus = sumFocus.value
        )

        // Both output flows are set from the same result before the save begins.
        sumKeywords.value = res.keywords
        sumOutputText.value = res.fullSummaryText

        // Save automatically
        val dateStr = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date())
        // The stored text is a key line followed by a blank line and the summary; keywords ["a",
        // "b"] give "🔑 a, b" and then the summary text.
        addItem(
            type = "sum",
            name = "✦ AI Özet ($dateStr)",
            text = "🔑 ${res.keywords.joinToString(", ")}\n\n${res.fullSummaryText}",
            folderId = folderId
        )
    }

    fun extractActionsFromText(folderId: String = _selectedFolderId.value) {
        val text = actInputText.value.trim()
        if (text.isBlank()) {
            showToast("Lütfen bir metin girin")
            return
        }

        // Extraction is synchronous; an empty result shows a toast and saves nothing.
        val items = actionEngine.extractActionItems(text)
        if (items.isEmpty()) {
            showToast("Aksiyon bulunamadı")
            return
        }

        // Each addItem starts its own insert coroutine, so this loop only schedules the inserts,
        // and the toast shows before they finish.
        viewModelScope.launch {
            items.forEach { actionItem ->
                addItem(
                    type = "act",
                    name = actionItem.title,
                    pri = actionItem.priority,
                    folderId = folderId
                )
            }
            // Example: three extracted actions produce three "act" items and a count of 3 in the
            // toast.
            showToast("${items.size} yeni aksiyon maddesi eklendi ✓")
        }
    }

    fun getBackupFileName(): String {
        // Resolution is one minute, so two exports in the same minute get the same name, and
        // writeText replaces the earlier file.
        val sdf = SimpleDateFormat("yyyyMMdd_HHmm", Locale.getDefault())
        return "SPRACHCENTER_BACKUP_${sdf.format(Date())}.json"
    }

    // =========================================================================
    // BACKUP / IMPORT EXPORT JSON WORKFLOWS
    // =========================================================================

    fun exportBackupJson(): String {
        // The object carries a fixed version tag, an export timestamp, and folder and item arrays,
        // which importBackupJson reads back by the same keys.
        val json = org.json.JSONObject()
        json.put("version", "SPRACHCENTER-v26.0")
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
        json.put("date", sdf.format(Date()))

        // Folders array
        val foldersArr = org.json.JSONArray()
        // Reads the cached folder list, so the backup reflects whatever that stateIn value holds
        // at the time of the call.
        folders.value.forEach { f ->
            val fo = org.json.JSONObject()
            fo.put("id", f.id)
            fo.put("name", f.name)
            fo.put("icon", f.icon)
            fo.put("createdAt", f.createdAt)
            foldersArr.put(fo)
        }
        json.put("folders", foldersArr)

        // Items array
        val itemsArr = org.json.JSONArray()
        // filePath is not among the written keys, so audio file locations are not part of the
        // backup.
        allItems.value.forEach { entity ->
            val jo = org.json.JSONObject()
            jo.put("id", entity.id)
            jo.put("type", entity.type)
            jo.put("name", entity.name)
            jo.put("text", entity.text)
            jo.put("folderId", entity.folderId)
            jo.put("date", entity.date)
            jo.put("mime", entity.mime)
            jo.put("dur", entity.dur)
            jo.put("pri", entity.pri)
            jo.put("done", entity.done)
            jo.put("resp", entity.resp)
            jo.put("due", entity.due)
            itemsArr.put(jo)
        }
        json.put("items", itemsArr)

        // Indented by two spaces, which makes the output readable; the importer ignores the
        // whitespace.
        return json.toString(2)
    }

    /**
     * Returns the absolute path of the written file, or null when both the public and the fallback
     * location fail.
     */
    fun exportBackupToDownloads(context: Context): String? {
        try {
            val jsonStr = exportBackupJson()
            val fileName = getBackupFileName()

            // Standard public downloads directory on external storage
            val downloadDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS
            )
            if (!downloadDir.exists()) {
                downloadDir.mkdirs()
            }
            val file = File(downloadDir, fileName)
            // writeText creates the file or replaces an existing one with the same name.
            file.writeText(jsonStr, Charsets.UTF_8)

            showToast("Yedek Download klasörüne kaydedildi: $fileName ✓")
            return file.absolutePath
        } catch (e: Exception) {
            // Fallback: app-specific downloads directory, or internal files dir
            try {
                // The JSON is built again here, because the first attempt's value is scoped to the
                // failed try block.
                val jsonStr = exportBackupJson()
                val fileName = getBackupFileName()
                // Prefers the app's external Downloads directory and falls back to internal files.
                val scopedDownloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    ?: context.filesDir
                val fallbackFile = File(scopedDownloads, fileName)
                fallbackFile.writeText(jsonStr, Charsets.UTF_8)
                showToast("Yedek kaydedildi: ${fallbackFile.name} ✓")
                return fallbackFile.absolutePath
            } catch (ex: Exception) {
                showToast("Dışa aktarma hatası: ${ex.localizedMessage}")
                return null
            }
        }
    }

    fun writeBackupToUri(context: Context, uri: Uri) {
        // Runs on IO because both building the JSON and writing the stream happen inside this
        // coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val jsonStr = exportBackupJson()
                context.contentResolver.openOutputStream(uri)?.use { stream ->
                    stream.write(jsonStr.toByteArray(Charsets.UTF_8))
                    stream.flush()
                }
                // Toasts are posted from the main dispatcher after the blocking write has
                // finished.
                withContext(Dispatchers.Main) {
                    showToast("Yedek dosyası seçilen konuma başarıyla kaydedildi ✓")
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showToast("Dosya yazma hatası: ${e.localizedMessage}")
                }
            }
        }
    }

    fun importBackupFromUri(context: Context, uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val stringBuilder = StringBuilder()
                // readLine strips line breaks and the lines are appended without separators; valid
                // JSON still parses, since a raw line break can only sit between tokens.
                context.contentResolver.openInputStream(uri)?.use { inputStream ->
                    val bufferedReader = BufferedReader(InputStreamReader(inputStream))
                    var line: String?
                    while (bufferedReader.readLine().also { line = it } != null) {
                        stringBuilder.append(line)
                    }
                }
                val jsonStr = stringBuilder.toString()
                // An empty or unreadable selection gives a toast instead of a parse error.
                if (jsonStr.isNotBlank()) {
                    // Parsing starts in a separate coroutine, so read errors are reported here,
                    // while parse and insert errors are reported by importBackupJson.
                    importBackupJson(jsonStr)
                } else {
                    withContext(Dispatchers.Main) {
                        showToast("Seçilen dosya boş veya kullanılamıyor")
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showToast("Dosya okuma hatası: ${e.localizedMessage}")
                }
            }
        }
    }

    fun importBackupJson(jsonString: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Input that cannot be parsed throws straight into the catch, before anything is
                // inserted.
                val jsonObj = org.json.JSONObject(jsonString)
                // Restore folders
                val foldersArr = jsonObj.optJSONArray("folders")
                // A backup without a folders array skips this step and still imports its items.
                if (foldersArr != null) {
                    for (i in 0 until foldersArr.length()) {
                        val fo = foldersArr.getJSONObject(i)
                        // getString throws when id or name is missing, which ends the whole import
                        // at that entry, while the folders already inserted stay in the database.
                        repository.insertFolder(
                            FolderEntity(
                                id = fo.getString("id"),
                                name = fo.getString("name"),
                                icon = fo.optString("icon", "📁"),
                                createdAt = fo.optLong("createdAt", System.currentTimeMillis())
                            )
                        )
                    }
                }

                // Restore items
                val itemsArr = jsonObj.optJSONArray("items")
                // Counts only the items that were inserted; folders are not included in the
                // reported number.
                var count = 0
                if (itemsArr != null) {
                    for (i in 0 until itemsArr.length()) {
                        val jo = itemsArr.getJSONObject(i)
                        // filePath is always blank after import because the export never
                        // writes file paths, so restored recordings have no audio attached.
                        repository.insertItem(
                            ItemEntity(
                                id = jo.getString("id"),
                                type = jo.getString("type"),
                                name = jo.getString("name"),
                                text = jo.optString("text", ""),
                                folderId = jo.optString("folderId", "genel"),
                                date = jo.optLong("date", System.currentTimeMillis()),
                                mime = jo.optString("mime", ""),
                                dur = jo.optString("dur", ""),
                                pri = jo.optString("pri", "m"),
                                done = jo.optBoolean("done", false),
                                resp = jo.optString("resp", ""),
                                due = jo.optString("due", ""),
                                filePath = ""
                            )
                        )
                        count++
                    }
                }
                // The count shows how many items were restored; for example, 12 item entries give
                // 12.
                withContext(Dispatchers.Main) {
                    showToast("Yedekten içeri aktarım tamamlandı ($count öge) ✓")
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showToast("İçeri aktarım hatası: ${e.localizedMessage}")
                }
            }
        }
    }

    fun clearAllData() {
        viewModelScope.launch {
            // The selection is reset only after the delete has returned.
            repository.deleteAll()
            // Selection returns to the base folder because every custom folder is removed.
            _selectedFolderId.value = "genel"
            _selectedItemIds.value = emptySet()
            showToast("Tüm veriler temizlendi")
        }
    }

    // =========================================================================
    // SETTINGS MODIFICATION WORKFLOWS
    // =========================================================================

    fun updateThemeMode(theme: String) {
        // Every settings update copies the cached settings.value; if that flow has not been
        // collected yet, the copy starts from a default AppSettingsEntity.
        viewModelScope.launch {
            repository.saveSettings(settings.value.copy(theme = theme))
        }
    }

    fun updatePalette(palette: String) {
        viewModelScope.launch {
            repository.saveSettings(settings.value.copy(palette = palette))
        }
    }

    fun updateCustomHex(hexP: String, hexA: String) {
        viewModelScope.launch {
            repository.saveSettings(settings.value.copy(hexP = hexP, hexA = hexA))
        }
    }

    fun resetThemeToDefault() {
        viewModelScope.launch {
            // Clearing both custom hex values together with setting the palette returns the theme
            // to the named palette.
            repository.saveSettings(settings.value.copy(palette = "champagne", hexP = "", hexA = ""))
            showToast("Tema sıfırlandı ✓")
        }
    }

    fun updateDefaultLang(lang: String) {
        viewModelScope.launch {
            repository.saveSettings(settings.value.copy(lang = lang))
            showToast("Dil kaydedildi ✓")
        }
    }

    fun updateAutoSave(autoSave: Boolean) {
        viewModelScope.launch {
            repository.saveSettings(settings.value.copy(autoSave = autoSave))
        }
    }

    fun generateQrCode(url: String = "https://app.example") {
        // Encoding and pixel filling run on Dispatchers.Default, away from the main thread.
        viewModelScope.launch(Dispatchers.Default) {
            try {
                val writer = QRCodeWriter()
                val size = 512
                // An empty URL or an encoding failure throws into the catch, and the previous
                // bitmap stays in place.
                val bitMatrix = writer.encode(url, BarcodeFormat.QR_CODE, size, size)
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565)
                for (x in 0 until size) {
                    for (y in 0 until size) {
                        // 512 × 512 gives 262,144 setPixel calls, with set matrix cells drawn
                        // black and unset cells white.
                        bitmap.setPixel(x, y, if (bitMatrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
                    }
                }
                // StateFlow accepts assignment from this background thread, and collectors receive
                // the new bitmap.
                _qrBitmap.value = bitmap
            } catch (e: Exception) {
                showToast("QR kod üretilemedi: ${e.localizedMessage}")
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the audio engines when the ViewModel is destroyed, so recording, playback,
        // speech output and listening do not continue past the screen's lifetime.
        ambientEngine.stopAll()
        ttsEngine.shutdown()
        sttEngine.stopListening()
        // The file returned here is discarded, so a recording still in progress at teardown is not
        // saved as an item.
        recorderEngine.stopRecording()
        recorderEngine.stopPlayback()
    }
}
