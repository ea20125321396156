/*
 * Animates the scroll state back to offset zero, suspending until it finishes.
 */
package app.watch

import androidx.compose.foundation.ScrollState

suspend fun scrollToTop(scroll: ScrollState) {
    scroll.animateScrollTo(0)
}
