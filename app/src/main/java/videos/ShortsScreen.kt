package videos

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import app.config.AppDependencies

/** The short-video feed. */
@Composable
fun ShortsScreen(activity: ComponentActivity, deps: AppDependencies): Unit = TODO("gap")
