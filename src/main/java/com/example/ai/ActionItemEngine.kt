/*
 * Turns free text into a list of action items: it splits the text into sentences, keeps those
 * containing task-like keywords in several languages, and tags each kept sentence with a priority
 * code.
 */
package com.example.ai

class ActionItemEngine {

    private val actionVerbRegex = Regex(
        "(yapılacak|yapacak|edilecek|edecek|gerekiyor|gerek|hazırla|gönder|tamamla|kontrol|onayla|planla|toplan|araştır|oluştur|paylaş|bekleniyor|sorumlu|teslim|deadline|acil|bitir|başla|hatırlat|takip|will be|will have|must|should|need to|to[- ]do|task|action item|muss|soll|wird|zu tun|bitte|à faire|doit|faut|tâche|il faut)", 
        RegexOption.IGNORE_CASE
    )

    private val urgentRegex = Regex(
        "(acil|urgent|hemen|kritik|dringend|sofort|asap|critique|urgente|bugün|today)", 
        RegexOption.IGNORE_CASE
    )

    private val importantRegex = Regex(
        "(önemli|important|wichtig|priorit|crucial|essential|gerekli)", 
        RegexOption.IGNORE_CASE
    )

    data class ExtractedAction(val title: String, val priority: String)

    fun extractActionItems(text: String): List<ExtractedAction> {
        val clean = text.trim()
        if (clean.isBlank()) return emptyList()

        // Splits after sentence-ending punctuation followed by whitespace, or on runs of newlines,
        // then strips leading dash, bullet and asterisk markers and drops fragments under three
        // characters.
        val sentences = clean.split(Regex("(?<=[.!?…\\n])\\s+|\\n+")).map { 
            it.trim().removePrefix("-").removePrefix("•").removePrefix("*").trim() 
        }.filter { it.length >= 3 }

        val actionSentences = sentences.filter { actionVerbRegex.containsMatchIn(it) }
        
        // Fall back to all sentences when none look like an action item
        val finalSentences = if (actionSentences.isNotEmpty()) {
            actionSentences
        } else {
            sentences
        }

        return finalSentences.map { s ->
            val priority = when {
                // Urgent keywords give "h"; the important branch and the default both give "m", so
                // "Send report today" becomes "h" and "Check logs" becomes "m".
                urgentRegex.containsMatchIn(s) -> "h"
                importantRegex.containsMatchIn(s) -> "m"
                else -> "m"
            }
            ExtractedAction(title = s, priority = priority)
        }
    }
}
