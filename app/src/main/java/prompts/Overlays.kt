package prompts

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import app.config.ActionRunner
import app.config.Analytics
import app.config.AppDependencies
import app.config.ConfigHolder
import app.config.DiagnosticsAction
import app.config.SettingsSupplier
import app.links.LinkOpener
import app.screens.ImageRow
import app.screens.rememberViewModel
import com.belrovex.app.data.model.AnnouncementBlock
import com.belrovex.app.data.model.PlayerAd
import com.belrovex.app.data.model.Promotion
import kotlinx.coroutines.delay

/** A full-screen prompt that keeps taps from the screen under it. */
private val Dialog = Modifier.fillMaxSize().background(Color.White).pointerInput(Unit) {}.padding(24.dp)

/**
 * What shows over the launcher: the player ad's splash (then its banner), the announcements one by
 * one, the update prompt and its download, and the banner promotions.
 */
@Composable
@Suppress("UNCHECKED_CAST")
fun Overlays(activity: ComponentActivity, deps: AppDependencies) {
    val config = remember(deps) { SettingsSupplier(deps, 1).invoke() as ConfigHolder }
    val ad by config.playerAd.collectAsState()
    val announcements by config.announcements.collectAsState()
    val promotions by config.promotions.collectAsState()
    val prompt = activity.rememberViewModel { PromptViewModel(deps) }
    val release by prompt.release.collectAsState()
    val download by prompt.download.collectAsState()
    val splashOpen = remember(deps) { SettingsSupplier(deps, 2).invoke() as MutableState<Boolean> }
    val promptOpen = remember(deps) { SettingsSupplier(deps, 2).invoke() as MutableState<Boolean> }
    val bannerOpen = remember { mutableStateOf(false) }
    var dismissed by remember { mutableIntStateOf(0) }
    val open: (String) -> Unit = { Analytics.instance.record("link_open", "link" to it); LinkOpener.open(activity, it) }
    val announcement = announcements.getOrNull(dismissed)
    Column(Modifier.fillMaxSize(), Arrangement.Bottom) {
        download?.let {
            BasicText(it.errorMessage?.let { error -> "Update failed: $error" } ?: if (it.readyFile != null) "Update downloaded" else "Downloading ${it.percent}%")
        }
        if (bannerOpen.value && ad.bannerLink.isNotEmpty()) ImageRow(ad.bannerImage, "Ad") { ActionRunner(open, 7, ad).invoke() }
        Promotions(promotions, "banner", open)
    }
    if (splashOpen.value && ad.enabled) {
        Splash(activity, ad, splashOpen, bannerOpen)
    } else if (announcement != null) {
        Column(Dialog) {
            BasicText(announcement.title, Modifier.clickable { ActionRunner(announcement, 10, activity).invoke() }.padding(12.dp))
            BasicText(announcement.body)
            for (block in announcement.blocks) when (block) {
                is AnnouncementBlock.Text -> BasicText(block.content)
                is AnnouncementBlock.Ad -> ImageRow(block.image, (if (block.label) "Ad: " else "") + block.link) { ActionRunner(open, 3, block).invoke() }
            }
            BasicText("OK", Modifier.clickable { DiagnosticsAction(announcement, activity, { dismissed++ }, 6).invoke() }.padding(12.dp))
        }
    } else if (promptOpen.value && release.versionCode > prompt.installedVersion) {
        Column(Dialog) {
            BasicText("Version ${release.versionName} is available")
            BasicText(release.notes)
            BasicText("Update", Modifier.clickable { ActionRunner(prompt, 5, promptOpen).invoke() }.padding(12.dp))
            val later = { Analytics.instance.record("update_later", "version" to release.versionCode) }
            if (!release.force) BasicText("Later", Modifier.clickable { ActionRunner(later, 6, promptOpen).invoke() }.padding(12.dp))
        }
    }
}

/** The player ad's splash: a tap opens its link; after the countdown it closes and the banner opens. */
@Composable
private fun Splash(activity: ComponentActivity, ad: PlayerAd, splashOpen: MutableState<Boolean>, bannerOpen: MutableState<Boolean>) {
    var left by remember { mutableIntStateOf(ad.countdownSeconds) }
    LaunchedEffect(ad) {
        for (second in ad.countdownSeconds downTo 1) {
            left = second
            delay(1000)
        }
        ActionRunner(splashOpen, 12, bannerOpen).invoke()
    }
    Column(Dialog) {
        ImageRow(ad.splashImage, "Ad · $left") { ActionRunner(ad, 11, activity).invoke() }
    }
}

/** The promotions of one placement, each opening its link. */
@Composable
fun Promotions(promotions: List<Promotion>, placement: String, open: (String) -> Unit) {
    for (promotion in promotions) {
        if (promotion.placement == placement) ImageRow(promotion.image, promotion.title) { open(promotion.link) }
    }
}
