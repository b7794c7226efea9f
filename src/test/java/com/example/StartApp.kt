package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import java.io.File
import com.example.ui.screens.TABS
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import stubs.TranslationStandIn

/**
 * The start (README: mvn -B test -Dtest=StartApp): MainActivity under Robolectric with the
 * translation stand-in running; opens each of the 12 tabs and writes target/screens/<tab>.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        val standIn = TranslationStandIn()
        standIn.start()
        untilDefaultFolders()
        vm.trInputText.value = "merhaba dünya"
        vm.executeTranslation()
        until { items().isNotEmpty() }
        val dir = File("target/screens").apply { mkdirs() }
        TABS.forEach { key ->
            tab(key)
            // Scroll so that the tab's content starts at the top of the screen.
            val scroller = rule.onNode(hasScrollAction())
            // Scrolling up by a huge amount pins the scroller at its top. The second scroll then
            // moves down by the bottom edge of the settings tab label, measured in root
            // coordinates, so the tab row leaves the frame.
            scroller.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, -100_000f) }
            val tabsEnd = rule.onNodeWithText(t("tab_settings")).fetchSemanticsNode().boundsInRoot.bottom
            scroller.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, tabsEnd) }
            rule.waitForIdle()
            val view = rule.activity.window.decorView
            // The bitmap matches the decor view's current size, so each PNG covers the full
            // window.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(dir, "$key.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        standIn.stop()
    }
}
