package app.watch

import androidx.compose.foundation.ScrollState

/**
 * Scrolls the given state back to the top.
 */
suspend fun serviceStarter(service: ScrollState) {
    service.animateScrollTo(0)
}
