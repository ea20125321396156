package prompts

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import app.config.AppDependencies

/** The announcement, player-ad splash and update prompts shown over the launcher. */
@Composable
fun Overlays(activity: ComponentActivity, deps: AppDependencies): Unit = TODO("gap")
