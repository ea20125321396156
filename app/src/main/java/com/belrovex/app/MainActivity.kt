/*
 * Shows the launcher's tab bar and the screen of the chosen tab, with the prompt overlays drawn
 * over it. The dependencies come from the application object, so the activity must run under
 * BelroVexApp or the cast throws.
 */
package com.belrovex.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.config.AppDependencies
import overview.HomeScreen
import preferences.SettingsScreen
import prompts.Overlays
import videos.ShortsScreen

/** The launcher: the home feed, the short-video feed and the settings, with the prompts over them. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val deps = (application as BelroVexApp).dependencies()
        setContent { MainScreen(this, deps) }
    }
}

@Composable
fun MainScreen(activity: ComponentActivity, deps: AppDependencies) {
    // Saved across recreation, so a rotation keeps the chosen tab.
    var tab by rememberSaveable { mutableStateOf("Home") }
    Box {
        Column {
            Row {
                for (name in listOf("Home", "Shorts", "Settings")) {
                    BasicText(name, Modifier.clickable { tab = name }.padding(12.dp))
                }
            }
            // Any tab name other than Home or Shorts falls back to the settings screen.
            when (tab) {
                "Home" -> HomeScreen(activity, deps)
                "Shorts" -> ShortsScreen(activity, deps)
                else -> SettingsScreen(activity, deps)
            }
        }
        // Composed last in the Box, so the overlays sit on top of the tab bar and the screens.
        Overlays(activity, deps)
    }
}
