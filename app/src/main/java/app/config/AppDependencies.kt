package app.config

import app.api.VideoApiClient
import app.localstate.DatabaseHolder
import app.localstate.PlayerEngine
import com.belrovex.app.BelroVexApp
import com.belrovex.app.R
import com.belrovex.app.data.ContentRepository
import com.belrovex.app.data.UserRepository
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import share.ShareRepository

/** Process-wide container: builds once what the app's classes ask of it. */
class AppDependencies(val context: BelroVexApp) {
    /**
     * With SupervisorJob, a failing child cancels neither the scope nor its siblings.
     * Main.immediate skips the redispatch when already on the main thread.
     */
    @JvmField val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    @JvmField val foregroundFlow = MutableStateFlow(false)
    @JvmField var configSignal: CompletableDeferred<String>? = null
    @JvmField var observeConfig = true
    @JvmField var inForeground = false
    @JvmField val apiClient = VideoApiClient(context.getString(R.string.api_base_url))
    @JvmField val database = DatabaseHolder(context)
    @JvmField val playerEngine = PlayerEngine(context)
    /**
     * Initialisers run in declaration order, so config gets the apiClient built above.
     */
    @JvmField val config = ConfigHolder(apiClient)
    /**
     * Repositories get this while construction is still running: shareRepository, currentConfig
     * and initialState are not yet set then.
     */
    @JvmField val contentRepository = ContentRepository(this)
    @JvmField val userRepository = UserRepository(this)
    @JvmField val shareRepository = ShareRepository(this)
    /** The config the overlays read (SettingsSupplier kind 1). */
    @JvmField val currentConfig: ConfigHolder = config
    /** Overlays start shown: the seed of SettingsSupplier kind 2's state. */
    @JvmField val initialState = true

    /** Fetches and publishes the config for the revision the config stream announced. */
    suspend fun refreshObservedConfig(revision: String): Any? = config.update(revision)
}
