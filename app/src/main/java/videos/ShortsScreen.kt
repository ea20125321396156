package videos

import androidx.activity.ComponentActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.VerticalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.config.ActionRunner
import app.config.AppDependencies
import app.config.ConfigActionHandler
import app.config.DiagnosticsAction
import app.player.RowState
import app.player.VideoRow
import app.screens.ItemImage
import app.screens.rememberViewModel
import com.belrovex.app.ui.player.PlayerActivity
import details.DetailsViewModel
import kotlinx.coroutines.flow.filter

/** The short-video feed: the recommendations in a vertical pager; the settled short is reported, a tap opens it in the player. */
@Composable
fun ShortsScreen(activity: ComponentActivity, deps: AppDependencies) {
    val vm = activity.rememberViewModel { ConfigActionHandler(deps, 2).invoke(this) as DetailsViewModel }
    DisposableEffect(vm) {
        activity.lifecycle.addObserver(vm.observer)
        onDispose {
            activity.lifecycle.removeObserver(vm.observer)
            vm.observer.onStop(activity)
        }
    }
    val videos = vm.videos.collectAsState().value
    if (videos == null) {
        BasicText("Loading…", Modifier.padding(12.dp))
    } else if (videos.isEmpty()) {
        val onAction: (VideoAction) -> Unit = { vm.load() }
        BasicText("Nothing to show. Retry", Modifier.clickable { ActionRunner(onAction, 9, VideoAction.Reload).invoke() }.padding(12.dp))
    } else {
        val listState = remember(activity) { VideoListState { activity.startActivity(PlayerActivity.intent(activity, it)) } }
        val pager = rememberPagerState { videos.size }
        LaunchedEffect(pager, videos) {
            snapshotFlow { pager.isScrollInProgress }.filter { !it }.collect {
                val page = ActionRunner(pager, 4, videos).invoke() as Int
                DiagnosticsAction(vm::onShown, VideoRow(videos[page]), RowState(page), 4).invoke()
            }
        }
        VerticalPager(pager, Modifier.fillMaxSize()) { page ->
            val video = videos[page]
            Column(Modifier.fillMaxSize().clickable { ActionRunner(listState, 8, video).invoke() }.padding(24.dp)) {
                ItemImage(video.thumb)
                BasicText(video.title)
                BasicText(video.description)
                BasicText("${page + 1} / ${videos.size}")
            }
        }
    }
}
