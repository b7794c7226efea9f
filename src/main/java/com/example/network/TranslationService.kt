package com.example.network

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

/**
 * Asks the public translation endpoint. Its address is the system property
 * "translation.base.url" (default https://translate.googleapis.com). Any failure throws.
 */
class TranslationService {

    suspend fun translate(text: String, sourceLang: String, targetLang: String): String = withContext(Dispatchers.IO) {
        val base = System.getProperty("translation.base.url", "https://translate.googleapis.com")
        val query = "client=gtx&sl=${enc(sourceLang)}&tl=${enc(targetLang)}&dt=t&q=${enc(text)}"
        val conn = URL("$base/translate_a/single?$query").openConnection() as HttpURLConnection
        conn.connectTimeout = 10_000
        conn.readTimeout = 15_000
        try {
            if (conn.responseCode != HttpURLConnection.HTTP_OK) throw IOException("HTTP ${conn.responseCode}")
            val body = conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            // The first element lists the segments, each beginning with its translated text.
            val segments = JSONArray(body).getJSONArray(0)
            (0 until segments.length()).joinToString("") { segments.getJSONArray(it).getString(0) }
        } finally {
            conn.disconnect()
        }
    }

    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
}
