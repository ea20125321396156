package overview

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import app.config.AppDependencies

/** The home feed. */
@Composable
fun HomeScreen(activity: ComponentActivity, deps: AppDependencies): Unit = TODO("gap")
