package com.example

import android.content.ClipboardManager
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import stubs.TranslationStandIn

class TextJobsTest : AppTest() {
    private val standIn = TranslationStandIn()

    @Before
    fun startStandIn() {
        standIn.start()
    }

    @After
    fun stopStandIn() {
        standIn.stop()
    }

    @Test
    fun aTranslationIsShownStoredCopiedAndSwappedBack() {
        untilDefaultFolders()
        tab("translator")
        tap(t("tr_button"))
        // Tapping with an empty field must give the empty-text toast instead of sending a request.
        untilToast("Lütfen bir metin girin")
        type(t("tr_hint"), "merhaba dünya")
        tap(t("tr_button"))
        until { items().isNotEmpty() }
        // single() throws unless exactly one item was stored, so a duplicate store also fails
        // here.
        assertEquals("tr" to "hello world", items().single().let { it.type to it.text })
        rule.onNodeWithText("hello world").assertExists()

        tap("📋")
        untilToast(t("copied"))
        val clipboard = rule.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("hello world", clipboard.primaryClip!!.getItemAt(0).text.toString())

        rule.onAllNodesWithText("Türkçe").onFirst().performScrollTo().performClick()
        // The swap exchanges source and target and moves the output into the input. From tr to en
        // with output "hello world", that gives en, tr and "hello world".
        tap("⇄")
        assertEquals(Triple("en", "tr", "hello world"), Triple(vm.trSourceLang.value, vm.trTargetLang.value, vm.trInputText.value))
    }

    @Test
    fun anUnreachableServiceShowsTheFailureTextAndStoresNothing() {
        standIn.stop()
        untilDefaultFolders()
        tab("translator")
        type(t("tr_hint"), "merhaba")
        tap(t("tr_button"))
        val failure = "Çeviri alınamadı. İnternet bağlantınızı kontrol edin."
        until { vm.trOutputText.value == failure }
        rule.onNodeWithText(failure).assertExists()
        // A failed request must only set the failure text and store no item.
        assertTrue(items().isEmpty())
    }

    @Test
    fun aProblemFocusedSummaryShowsKeywordsAndIsStored() {
        untilDefaultFolders()
        tab("summary")
        tap(t("sum_button"))
        untilToast("Lütfen bir metin girin")
        type(t("sum_hint"), "Proje planı ekip ile paylaşıldı. Sunucuda ciddi bir hata bulundu. Yeni tasarım fikirleri proje ekibi ile konuşuldu.")
        tap(t("focus_prob"))
        tap(t("sum_button"))
        // Of the three sentences, only the one about the server error is kept under the problem
        // focus, prefixed with a bullet.
        assertEquals("• Sunucuda ciddi bir hata bulundu.", vm.sumOutputText.value)
        rule.onNodeWithText("• Sunucuda ciddi bir hata bulundu.").assertExists()
        // "proje" occurs twice, once capitalized, and must still rank as the first keyword.
        assertEquals("proje", vm.sumKeywords.value.first())
        rule.onNodeWithText(vm.sumKeywords.value.joinToString(" · ")).assertExists()
        // The stored summary only has to end with the bullet line, so other text may come before
        // it.
        until { items().any { it.type == "sum" && it.text.endsWith("• Sunucuda ciddi bir hata bulundu.") } }
    }

    @Test
    fun extractionStoresOneItemPerActionSentenceWithUrgentOnesHigh() {
        untilDefaultFolders()
        tab("actions")
        type(t("act_hint"), "Raporu müdüre gönder. Sunumu hazırla. Sunucuyu acil kontrol et. Hava çok güzeldi.")
        tap(t("act_auto_extract"))
        // Three of the four sentences are actions; "Hava çok güzeldi." must be dropped.
        until { items().size == 3 }
        assertEquals(
            setOf("Raporu müdüre gönder." to "m", "Sunumu hazırla." to "m", "Sunucuyu acil kontrol et." to "h"),
            items().map { it.name to it.pri }.toSet()
        )
        until { vm.currentFolderItems.value.size == 3 }
        // High-priority items are listed with an [H] prefix; "acil" made this one "h" while the
        // others stayed "m".
        rule.onNodeWithText("[H] Sunucuyu acil kontrol et.").assertExists()
        rule.onAllNodesWithText("○").onFirst().performScrollTo().performClick()
        // Tapping the first open marker must mark exactly one stored item as done.
        until { items().count { it.done } == 1 }
    }

    @Test
    fun withoutActionWordsEverySentenceIsStoredAndManualAddStoresOne() {
        untilDefaultFolders()
        tab("actions")
        type(t("act_hint"), "ok")
        tap(t("act_auto_extract"))
        untilToast("Aksiyon bulunamadı")
        vm.actInputText.value = ""
        type(t("act_hint"), "Hava güzel. Deniz sakin.")
        tap(t("act_auto_extract"))
        // When no sentence is an action, every sentence becomes its own item.
        until { items().map { it.name }.toSet() == setOf("Hava güzel.", "Deniz sakin.") }
        tap(t("act_manual_add"))
        // Manual add stores the whole input as a single item, bringing the count to three.
        until { items().size == 3 && items().any { it.name == "Hava güzel. Deniz sakin." } }
    }
}
