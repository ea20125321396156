package preferences

import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.config.ActionRunner
import app.config.AppDependencies
import app.config.ConfigActionHandler
import app.config.DiagnosticsAction
import app.config.ScopeOwner
import app.screens.ScreenViewModel
import app.screens.rememberViewModel
import tasks.MessageTask

/** The settings screen: the video cache's size and clearing, clearing the image cache, copying the device id. */
@Composable
fun SettingsScreen(activity: ComponentActivity, deps: AppDependencies) {
    val vm = activity.rememberViewModel { ConfigActionHandler(deps, 3).invoke(this) as PreferencesViewModel }
    val screen = activity.rememberViewModel { ScreenViewModel(deps) }
    val owner = remember(deps) { ScopeOwner(deps.scope) }
    val size by vm.cacheSize.collectAsState()
    var deviceId by remember { mutableStateOf("") }
    val onImagesCleared = { MessageTask(6, activity)("Image cache cleared") }
    Column {
        BasicText("Video cache: ${size / 1024} KB", Modifier.padding(12.dp))
        BasicText("Clear video cache", Modifier.clickable { ActionRunner(vm, 2, activity).invoke() }.padding(12.dp))
        BasicText("Clear image cache", Modifier.clickable { DiagnosticsAction(owner, onImagesCleared, activity, 3).invoke() }.padding(12.dp))
        BasicText(if (deviceId.isEmpty()) "Copy device ID" else "Device ID copied: $deviceId", Modifier.clickable {
            DiagnosticsAction(screen, activity, { id: Any? -> deviceId = id as String }, 2).invoke()
        }.padding(12.dp))
    }
}
