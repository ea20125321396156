package preferences

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import app.config.AppDependencies

/** The settings screen. */
@Composable
fun SettingsScreen(activity: ComponentActivity, deps: AppDependencies): Unit = TODO("gap")
