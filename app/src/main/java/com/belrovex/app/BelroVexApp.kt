/*
 * Sets up the process once at start: it points the event log at a diagnostics folder, registers an
 * activity tracker wired to the share callbacks, observes the process lifecycle, starts the
 * uploader and syncs membership in the background. The shared dependencies are built lazily on the
 * first call to dependencies(), and their scope carries the background work until onTerminate
 * cancels it.
 */
package com.belrovex.app

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.ProcessLifecycleOwner
import app.config.ActivityLifecycleTracker
import app.config.AppDependencies
import app.config.EventLogger
import app.config.SessionLifecycleObserver
import app.config.startUploader
import app.sysavia.ForegroundCallback
import app.sysavia.ImageLoadFailureLogger
import app.sysavia.ShareDepartureTask
import app.visibility.VisibilityCallback
import coil.ImageLoader
import coil.ImageLoaderFactory
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File

/** The process: builds the dependencies once and starts what nothing else starts. */
class BelroVexApp : Application(), ImageLoaderFactory {
    /**
     * Built on first access and then reused, so every caller shares one instance.
     */
    private val dependencies by lazy { AppDependencies(this) }

    fun dependencies(): AppDependencies = dependencies

    /** The lifecycle tracker registered in onCreate; the share flow opens its handoffs. */
    lateinit var tracker: ActivityLifecycleTracker

    override fun onCreate() {
        super.onCreate()
        // Read first, so the foreground callback gets the clock as it stood when the process
        // started.
        val startElapsed = SystemClock.elapsedRealtime()
        // The folder is created before the first event is logged into it.
        EventLogger.eventDir = File(filesDir, "share-diagnostics").apply { mkdirs() }
        EventLogger.logEvent("process.start")
        val deps = dependencies()
        registerActivityLifecycleCallbacks(
            ActivityLifecycleTracker(
                ForegroundCallback(0, startElapsed, this),
                ShareDepartureTask(this, 0),
                ShareDepartureTask(this, 1),
                VisibilityCallback(deps.shareRepository.pickerPaused),
            ).also { tracker = it }
        )
        ProcessLifecycleOwner.get().lifecycle.addObserver(SessionLifecycleObserver(deps))
        deps.startUploader()
        // Failures are logged and dropped, so a failed sync does not stop startup; cancellation is
        // rethrown, so cancelling the scope still stops the job.
        deps.scope.launch {
            try {
                deps.userRepository.syncMembership()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                EventLogger.logError("membership.sync_failed", e)
            }
        }
    }

    /** Called only by an emulated host (Robolectric) when it drops the process: stops its coroutines. */
    override fun onTerminate() {
        dependencies.scope.cancel()
        super.onTerminate()
    }

    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(this).eventListener(ImageLoadFailureLogger()).build()
}
