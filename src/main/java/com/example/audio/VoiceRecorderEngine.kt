package com.example.audio

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Records the microphone as MPEG-4/AAC into .m4a files under the app's files, and plays a saved
 * recording back.
 */
class VoiceRecorderEngine(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var output: FileOutputStream? = null
    private var currentFile: File? = null
    private var player: MediaPlayer? = null

    private val _isRecording = MutableStateFlow(false)
    val isRecording: StateFlow<Boolean> = _isRecording.asStateFlow()

    private val _playingPath = MutableStateFlow<String?>(null)
    val playingPath: StateFlow<String?> = _playingPath.asStateFlow()

    fun startRecording() {
        if (recorder != null) return
        val dir = File(context.filesDir, "recordings").apply { mkdirs() }
        val file = File(dir, "rec_${System.currentTimeMillis()}.m4a")
        try {
            // The file is handed over through an opened stream's descriptor, so it exists as soon
            // as recording starts.
            val stream = FileOutputStream(file)
            val rec = if (Build.VERSION.SDK_INT >= 31) MediaRecorder(context) else @Suppress("DEPRECATION") MediaRecorder()
            rec.setAudioSource(MediaRecorder.AudioSource.MIC)
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            rec.setOutputFile(stream.fd)
            rec.prepare()
            rec.start()
            recorder = rec
            output = stream
            currentFile = file
            _isRecording.value = true
        } catch (e: Exception) {
            android.util.Log.e("VoiceRecorder", "Recording failed: ${e.message}")
            output?.close()
            file.delete()
        }
    }

    /** Returns the recorded file, or null when nothing was recording or stopping failed. */
    fun stopRecording(): File? {
        val rec = recorder ?: return null
        recorder = null
        _isRecording.value = false
        val ok = try {
            rec.stop()
            true
        } catch (e: Exception) {
            false
        } finally {
            rec.release()
            output?.close()
            output = null
        }
        return currentFile.takeIf { ok }.also { currentFile = null }
    }

    /** Duration from the file's metadata, 0 when unknown. */
    fun getAudioDurationSeconds(file: File): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(file.absolutePath)
            (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L) / 1000
        } catch (e: Exception) {
            0L
        } finally {
            retriever.release()
        }
    }

    fun formatDuration(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)

    fun play(path: String) {
        stopPlayback()
        try {
            player = MediaPlayer().apply {
                setDataSource(path)
                setOnCompletionListener { stopPlayback() }
                prepare()
                start()
            }
            _playingPath.value = path
        } catch (e: Exception) {
            android.util.Log.e("VoiceRecorder", "Playback failed: ${e.message}")
            stopPlayback()
        }
    }

    fun stopPlayback() {
        player?.let {
            try {
                if (it.isPlaying) it.stop()
            } catch (e: Exception) {}
            it.release()
        }
        player = null
        _playingPath.value = null
    }
}
