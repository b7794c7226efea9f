/*
 * Base class for Robolectric UI tests that launch MainActivity on a fixed screen size after wiping
 * the shared database. Rule order matters: the tables are emptied before the compose rule starts
 * the activity, so the app seeds its default data into a clean store. Helpers read the view model
 * and DAO from the running activity and take snapshots of stored rows. They poll with until,
 * because view model and database work finishes asynchronously after each tap.
 */
package com.example

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.local.AppDatabase
import com.example.ui.util.TranslationStrings
import com.example.ui.viewmodel.SprachCenterViewModel
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Starts MainActivity on a fresh database and drives its screen. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
abstract class AppTest {
    /** The app keeps one database per process, so each test starts by emptying it. */
    @get:Rule(order = 0)
    val emptyDatabase = object : ExternalResource() {
        override fun before() {
            val db = AppDatabase.getDatabase(ApplicationProvider.getApplicationContext())
            // clearAllTables runs on a separate thread that is joined, because Room rejects this
            // call on the main thread.
            thread { db.clearAllTables() }.join()
        }
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * The view model is looked up on every access through the activity's ViewModelProvider. It is
     * therefore the same instance the screen uses, not a new one.
     */
    val vm: SprachCenterViewModel get() = ViewModelProvider(rule.activity)[SprachCenterViewModel::class.java]
    val dao get() = AppDatabase.getDatabase(rule.activity).appDao()

    /**
     * Labels are read for the "tr" language, which is the text the tests look for on screen.
     */
    fun t(key: String) = TranslationStrings.get("tr", key)
    /**
     * Each helper blocks the test thread for only the first emission, giving a snapshot of the
     * current rows.
     */
    fun items() = runBlocking { dao.getAllItems().first() }
    fun folders() = runBlocking { dao.getAllFolders().first() }
    fun settingsRow() = runBlocking { dao.getSettings().first() }

    /**
     * Each try waits for Compose to go idle and then checks. Between tries it sleeps 20 ms, and
     * after 10 000 ms the check fails with a message instead of hanging.
     */
    fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            rule.waitForIdle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met within 10 s" }
            Thread.sleep(20)
        }
    }
    fun untilToast(text: String) = until { ShadowToast.showedToast(text) }
    /**
     * Ten folders is the seeded default set, so this waits until the app has finished creating it.
     */
    fun untilDefaultFolders() = until { folders().size == 10 }

    fun untilShown(matcher: SemanticsMatcher) = until { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits until the text exists, then scrolls to the node before clicking so items below the
     * visible area are brought into view.
     */
    fun tap(text: String) {
        untilShown(hasText(text))
        rule.onNodeWithText(text).performScrollTo().performClick()
    }

    fun tab(key: String) = tap(t("tab_$key"))

    /**
     * The target field is found by its hint text and scrolled into view before typing.
     */
    fun type(hint: String, text: String) {
        untilShown(hasText(hint))
        rule.onNodeWithText(hint).performScrollTo().performTextInput(text)
    }
}
