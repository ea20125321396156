/** An action the user takes on a video list. */
package videos

sealed interface VideoAction
