/** An action the user takes on a video list. */
package videos

sealed interface VideoAction {
    /** Load the list again (after it failed or came back empty). */
    data object Reload : VideoAction
}
