package overview

import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.config.ActionRunner
import app.config.AppDependencies
import app.config.ConfigActionHandler
import com.belrovex.app.ui.player.PlayerActivity
import videos.VideoListState

/** The home feed: one row per video in server order; a tap opens the player. */
@Composable
fun HomeScreen(activity: ComponentActivity, deps: AppDependencies) {
    val model = remember {
        val factory = viewModelFactory { initializer { ConfigActionHandler(deps, 1).invoke(this) as OverviewViewModel } }
        ViewModelProvider(activity, factory)[OverviewViewModel::class.java]
    }
    val state = remember { VideoListState { activity.startActivity(PlayerActivity.intent(activity, it)) } }
    val videos by model.videos.collectAsState()
    LazyColumn {
        items(videos) { video ->
            BasicText("${video.title} ${video.episode}".trim(), Modifier.clickable { ActionRunner(state, 8, video).invoke() }.padding(12.dp))
        }
    }
}
