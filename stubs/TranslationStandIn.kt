// Stand-in for the public translation server (GET /translate_a/single), which this machine can't
// reach. It translates word by word from a small glossary of tr, en and de words and keeps other
// words as they are. Tests and the start run it on 127.0.0.1 and point the
// "translation.base.url" system property at it.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class TranslationStandIn {
    private val languages = listOf("tr", "en", "de")
    private val glossary = listOf(
        listOf("merhaba", "hello", "hallo"),
        listOf("dünya", "world", "welt"),
        listOf("evet", "yes", "ja"),
        listOf("hayır", "no", "nein"),
        listOf("kitap", "book", "buch"),
        listOf("su", "water", "wasser"),
        listOf("ev", "house", "haus"),
        listOf("teşekkürler", "thanks", "danke"),
        listOf("iyi", "good", "gut"),
        listOf("gün", "day", "tag")
    )
    private var server: HttpServer? = null

    /** Starts on a free port of 127.0.0.1, sets the property and returns the base address. */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/translate_a/single") { ex ->
            val params = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val text = params["q"]
            val body = if (text == null) null else translate(text, params["sl"] ?: "auto", params["tl"] ?: "en")
            val bytes = (body ?: "missing q").toByteArray(Charsets.UTF_8)
            ex.sendResponseHeaders(if (body == null) 400 else 200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        http.start()
        server = http
        val base = "http://127.0.0.1:${http.address.port}"
        System.setProperty("translation.base.url", base)
        return base
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun translate(text: String, source: String, target: String): String {
        val to = languages.indexOf(target)
        val translated = text.split(" ").joinToString(" ") { word ->
            val core = word.trim('.', ',', '!', '?')
            val row = glossary.firstOrNull { row ->
                if (source == "auto") row.any { it.equals(core, ignoreCase = true) }
                else languages.indexOf(source).let { it >= 0 && row[it].equals(core, ignoreCase = true) }
            }
            if (row == null || to < 0 || core.isEmpty()) word else word.replace(core, row[to])
        }
        // The third element echoes the sl parameter as sent, so with auto it reads "auto", whereas
        // the public service reports the language it detected there.
        return "[[[\"${escape(translated)}\",\"${escape(text)}\",null,null,1]],null,\"$source\"]"
    }

    private fun escape(s: String) = s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
}
