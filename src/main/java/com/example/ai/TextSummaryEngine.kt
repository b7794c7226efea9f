/*
 * Produces an extractive summary of free text by splitting it into sentences, counting
 * non-stop-word frequencies over the whole text, and scoring each sentence by the summed
 * frequencies of its words divided by the square root of its character length. The best sentences
 * are returned in their original order as bullets, together with the most frequent words. An
 * optional focus keeps only sentences matching a decision, problem or idea pattern, and falls back
 * to all sentences when none match. Keyword selection and sentence scoring share one frequency
 * map, so both use the same tokenizing and stop-word rules.
 */
package com.example.ai

import kotlin.math.sqrt

class TextSummaryEngine {

    /**
     * On blank input all three fields are empty; otherwise bullets carry a "• " prefix and the
     * full text joins them with blank lines.
     */
    data class SummaryResult(
        val keywords: List<String>,
        val summaryBullets: List<String>,
        val fullSummaryText: String
    )

    // Desteklenen dillere göre stop words filtresi
    private val stopWords = setOf(
        // Türkçe
        "ve", "ile", "bu", "bir", "şu", "da", "de", "mi", "mı", "mu", "mü",
        "için", "gibi", "ama", "fakat", "veya", "ya", "en", "çok", "daha",
        "her", "ben", "sen", "biz", "siz", "onlar", "ne", "nasıl", "neden",
        "evet", "hayır", "tamam", "olacak", "olan", "olarak", "kadar", "sonra",
        "önce", "göre", "diye", "ise", "ki", "yani", "hem", "değil", "var",
        "yok", "tüm", "hep", "kendi", "şöyle", "böyle",
        // İngilizce
        "the", "a", "an", "and", "or", "but", "is", "are", "was", "were", "be",
        "to", "of", "in", "on", "for", "with", "as", "by", "at", "from", "that",
        "this", "it", "they", "we", "you", "he", "she",
        // Almanca
        "und", "der", "die", "das", "ist", "sind", "ein", "eine", "eines", "mit",
        "für", "auf", "nicht", "von", "im", "in", "dem", "den", "als", "auch",
        "es", "sie", "er", "wir", "ihr",
        // Fransızca
        "le", "la", "les", "un", "une", "des", "est", "et", "ou", "mais",
        "pour", "dans", "sur", "par", "ce", "cette", "ces", "qui", "que",
        "nous", "vous", "ils", "elles"
    )

    // Anahtar Kelime & Konu Bankası
    private val decisionRegex = Regex("(karar|alındı|onay|kabul|edilecek|yapılacak|kesin|decision|decided|approved|agreed|beschlossen|entscheid|décidé|d'accord)", RegexOption.IGNORE_CASE)
    /**
     * These patterns match inside words and ignore case, so "plan" also matches "explanation" and
     * "risk" matches "risky".
     */
    private val problemRegex = Regex("(sorun|problem|hata|eksik|risk|gecik|kriz|issue|error|bug|delay|problème|risiko|danger|fail)", RegexOption.IGNORE_CASE)
    private val ideaRegex = Regex("(fikir|öneri|teklif|düşün|hayal|plan|idea|suggest|propos|brainstorm|vorschlag|idee|idée|projet)", RegexOption.IGNORE_CASE)

    /**
     * Metni cümlelere bölüp kelime sıklığına göre en önemli cümleleri seçer;
     * focus "gen" değilse ilgili temaya uyan cümleler tercih edilir.
     */
    fun summarize(text: String, sentenceCount: Int = 5, focus: String = "gen"): SummaryResult {
        // The index records each sentence's original position so the top-scored picks can be put
        // back into reading order.
        data class ScoredSentence(val index: Int, val text: String, val score: Double)

        val clean = text.trim()
        if (clean.isBlank()) return SummaryResult(emptyList(), emptyList(), "")

        // Cümlelere bölme (Nokta, soru işareti, ünlem veya satır sonu bazlı)
        val rawSentences = clean.split(Regex("(?<=[.!?…\\n])\\s+|\\n+"))
            .map { it.trim().removePrefix("-").removePrefix("•").removePrefix("*").trim() }
            .filter { it.length >= 5 }

        // This path runs when every fragment is under five characters; the whole trimmed text
        // becomes one bullet, keywords are capped at 5, and the full text carries no bullet
        // prefix.
        if (rawSentences.isEmpty()) {
            val single = listOf(clean)
            return SummaryResult(extractKeywords(clean, 5), single.map { "• $it" }, single.joinToString("\n"))
        }

        // 1. Kelime sıklık haritasını çıkar
        val wordFreq = calculateWordFrequency(clean)
        // The sort is stable and mutableMapOf keeps insertion order, so words with equal counts
        // stay in order of first appearance.
        val keywords = wordFreq.entries.sortedByDescending { it.value }.take(8).map { it.key }

        // 2. Her cümleye kelime sıklığına dayalı puan ver
        val scoredSentences = rawSentences.mapIndexed { index, sentence ->
            val sentWords = extractWords(sentence)
            var baseScore = 0.0
            // A word repeated within a sentence adds its frequency each time it occurs.
            sentWords.forEach { word ->
                baseScore += wordFreq[word] ?: 0
            }
            // Cümle uzunluğuna göre normalize et (çok kısa veya uzun cümleleri dengele)
            val lengthNorm = sqrt(sentence.length.toDouble().coerceAtLeast(1.0))
            // For example, a 100-character sentence with word sum 20 scores 20 / 10 = 2.0, the
            // same as a 25-character sentence with sum 10, which gives 10 / 5.
            val finalScore = baseScore / lengthNorm
            ScoredSentence(index, sentence, finalScore)
        }

        // 3. Tema filtrele & En iyi cümlelerle özet oluştur
        val targetSentences = if (focus == "gen") {
            scoredSentences
        } else {
            val filtered = scoredSentences.filter {
                // Any focus value other than these three keeps every sentence.
                when(focus) {
                    "dec" -> decisionRegex.containsMatchIn(it.text)
                    "prob" -> problemRegex.containsMatchIn(it.text)
                    "idea" -> ideaRegex.containsMatchIn(it.text)
                    else -> true
                }
            }
            // If no sentence matches the theme, the summary uses all sentences instead of
            // returning nothing.
            if (filtered.isEmpty()) scoredSentences else filtered
        }

        // En yüksek puanlı N cümleyi al, metnin akışını korumak için özgün sıraya göre diz
        val selectedSentences = targetSentences
            .sortedByDescending { it.score }
            .take(sentenceCount)
            .sortedBy { it.index }
            .map { it.text }

        val bullets = selectedSentences.map { "• $it" }
        val fullText = bullets.joinToString("\n\n")

        return SummaryResult(keywords, bullets, fullText)
    }

    /**
     * Text is split on runs of anything other than letters, combining marks and ASCII digits, and
     * tokens under three characters are dropped, so "Bu plan, ok?" yields only "plan".
     */
    private fun extractWords(text: String): List<String> {
        return text.lowercase()
            .split(Regex("[^\\p{L}\\p{M}0-9]+"))
            .filter { it.length >= 3 && !stopWords.contains(it) }
    }

    private fun calculateWordFrequency(text: String): Map<String, Int> {
        val words = extractWords(text)
        val freqMap = mutableMapOf<String, Int>()
        words.forEach { word ->
            freqMap[word] = (freqMap[word] ?: 0) + 1
        }
        return freqMap
    }

    /**
     * This repeats the keyword step of summarize but takes a caller-chosen count.
     */
    private fun extractKeywords(text: String, count: Int): List<String> {
        val freq = calculateWordFrequency(text)
        return freq.entries.sortedByDescending { it.value }.take(count).map { it.key }
    }
}
