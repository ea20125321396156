/*
 * Opens one video for watching: the intent's extras rebuild the VideoItem, a WatchViewModel
 * decides access and lists the episodes, and a VideoPlayerHolder owns the player for the
 * activity's lifetime. WatchScreen turns the view model's state into either the player surface or
 * the unlock explanation. It keys its effects and gestures on a WatchState, so they restart
 * whenever lock, readiness or playback changes. The player is paused on stop and released on
 * destroy.
 */
package com.belrovex.app.ui.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.SurfaceView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.media3.common.Player
import app.config.DiagnosticsAction
import app.config.VideoPlayerHolder
import app.watch.PlaybackHolder
import app.watch.WatchState
import app.watch.WatchViewModel
import app.watch.controlsAutoHider
import app.watch.positionReporter
import app.watch.seekDragDetector
import app.watch.tapDetector
import com.belrovex.app.BelroVexApp
import com.belrovex.app.data.model.VideoItem

/** Hosts the watch screen and its player. */
class PlayerActivity : ComponentActivity() {
    lateinit var holder: VideoPlayerHolder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val deps = (application as BelroVexApp).dependencies()
        val video = intent.run {
            // Each string extra is required, so a missing one throws here; intent() writes all
            // nine fields.
            VideoItem(getStringExtra("id")!!, getStringExtra("title")!!, getStringExtra("thumb")!!,
                getStringExtra("playurl")!!, getStringExtra("description")!!, getStringExtra("episode")!!,
                getStringExtra("categoryId")!!, getStringExtra("format")!!, getBooleanExtra("isShort", false))
        }
        // The view model outlives rotation, and its saved-state handle keeps the recorded flag
        // across process death.
        val vm: WatchViewModel by viewModels {
            viewModelFactory { initializer { WatchViewModel(deps, createSavedStateHandle(), video) } }
        }
        // A new holder is made on each onCreate and released in onDestroy of the same instance.
        holder = VideoPlayerHolder(this, deps.playerEngine)
        setContent {
            // Collected so the explanation text updates when the policy changes.
            val policy by deps.config.watchPolicy.collectAsState()
            WatchScreen(this, vm, holder, policy.unlockExplanation)
        }
    }

    override fun onStop() {
        super.onStop()
        holder.exoPlayer.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        holder.release()
    }

    companion object {
        /** Opens the player for [video]; its fields travel as extras. */
        @JvmStatic
        fun intent(context: Context, video: VideoItem): Intent = Intent(context, PlayerActivity::class.java)
            .putExtra("id", video.id).putExtra("title", video.title).putExtra("thumb", video.thumb)
            .putExtra("playurl", video.playurl).putExtra("description", video.description)
            .putExtra("episode", video.episode).putExtra("categoryId", video.categoryId)
            .putExtra("format", video.format).putExtra("isShort", video.isShort)
    }
}

/** The watch screen: the player (or the unlock explanation), title, favourite, share and the episode list. */
@Composable
fun WatchScreen(activity: PlayerActivity, vm: WatchViewModel, holder: VideoPlayerHolder, unlockExplanation: String) {
    val ui by vm.uiState.collectAsState()
    val player = holder.exoPlayer
    val scroll = rememberScrollState()
    val scope = rememberCoroutineScope()
    val controls = remember { mutableStateOf(false) }
    var ready by remember { mutableStateOf(false) }
    var playing by remember { mutableStateOf(false) }
    var progress by remember { mutableStateOf("") }
    // Rebuilt on every recomposition; the callback turns position and duration in milliseconds
    // into whole seconds, so 65400 and 120000 give "65 / 120 s".
    val playback = PlaybackHolder({ position, duration, isPlaying ->
        ready = player.playbackState == Player.STATE_READY
        playing = isPlaying
        progress = "${position / 1000} / ${duration / 1000} s"
        holder.updateReadyToPlay()
    }, { controls.value = false })
    // The position effect is keyed only on the player, so it reads the newest callbacks through
    // this state instead of the copy it started with.
    val latest = rememberUpdatedState(playback)
    // A data class, so effects keyed on it restart only when one of its three flags changes.
    val watch = WatchState(locked = !ui.accessAllowed, ready = ready, playing = playing)
    LaunchedEffect(player) { positionReporter(player, latest) }
    // Each change of state or of the controls' visibility cancels a pending hide and starts the
    // 3000 ms wait again.
    LaunchedEffect(watch, controls.value) { controlsAutoHider(watch, playback, controls) }
    // While access is allowed the drama is played; losing access pauses the player.
    LaunchedEffect(ui.accessAllowed) { if (ui.accessAllowed) holder.play(vm.drama) else player.pause() }
    LaunchedEffect(ui.items) { holder.preload(ui.items) }
    Column(Modifier.verticalScroll(scroll)) {
        if (ui.accessAllowed) {
            // The seek detector returns at once while the controls are shown, so its key includes
            // controls.value to start it again once they hide; both detectors get ready as their
            // enabled flag.
            Box(Modifier.fillMaxWidth().aspectRatio(16 / 9f)
                .pointerInput(watch, controls.value) { seekDragDetector(this, watch, ready, player, controls) }
                .pointerInput(watch) { tapDetector(this, watch, ready, player, controls, scope, playback, scroll) }) {
                AndroidView({ SurfaceView(it).also(player::setVideoSurfaceView) }, Modifier.fillMaxWidth())
                if (controls.value) BasicText((if (playing) "Playing " else "Paused ") + progress)
            }
        } else {
            BasicText(unlockExplanation, Modifier.padding(12.dp))
        }
        BasicText(vm.drama.title, Modifier.padding(12.dp))
        BasicText(if (ui.isFavorite) "In favourites" else "Not in favourites", Modifier.clickable { vm.toggleFavorite() }.padding(12.dp))
        BasicText("Share", Modifier.clickable { DiagnosticsAction(activity, vm.drama, "player").invoke() }.padding(12.dp))
        for (item in ui.items) {
            BasicText("Episode ${item.episode}: ${item.title}", Modifier.clickable {
                // Each episode opens a further PlayerActivity on top of this one.
                activity.startActivity(PlayerActivity.intent(activity, item))
            }.padding(12.dp))
        }
    }
}
