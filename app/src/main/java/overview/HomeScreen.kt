package overview

import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.config.ActionRunner
import app.config.AppDependencies
import app.config.ConfigActionHandler
import app.screens.ImageRow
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
            ImageRow(video.thumb, "${video.title} ${video.episode}".trim()) { ActionRunner(state, 8, video).invoke() }
        }
    }
}
