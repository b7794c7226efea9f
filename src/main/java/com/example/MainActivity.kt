/*
 * Hosts the Compose UI: it collects settings and a font scale delta from an activity-scoped view
 * model as state, builds the theme from them, and renders the main screen inside it with that same
 * view model.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.example.ui.screens.MainAppScreen
import com.example.ui.theme.SprachCenterTheme
import com.example.ui.viewmodel.SprachCenterViewModel

class MainActivity : ComponentActivity() {
    /**
     * Created lazily by viewModels and kept across configuration changes.
     */
    private val viewModel: SprachCenterViewModel by viewModels()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            val settings by viewModel.settings.collectAsState()
            val fontScaleDelta by viewModel.fontScaleDelta.collectAsState()
            // Any theme value other than exactly "dark", including other casing, selects the light
            // theme.
            val isDark = settings.theme == "dark"
            
            SprachCenterTheme(
                isDark = isDark,
                paletteName = settings.palette,
                hexP = settings.hexP,
                hexA = settings.hexA,
                fontScaleDelta = fontScaleDelta.toFloat()
            ) {
                MainAppScreen(viewModel)
            }
        }
    }
}
