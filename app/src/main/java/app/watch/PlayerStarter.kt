package app.watch

import H.W0_2
import androidx.media3.exoplayer.ExoPlayer

private suspend fun playerStarter(
    session: m0.D_2,
    watchState: WatchState,
    enabled: Boolean,
    player: ExoPlayer?,
    flag: W0_2<Boolean>,
) {
    // No seek gesture while locked, disabled, without a player, or while the flag is active.
    if (watchState.locked || !enabled || player == null || isActive(flag)) return
    // Shared between the start and the drag handler
    val r = P3.r_2()
    // Start and drag actions get the same r, so the drag sees what the start recorded.
    val t = DragStartAction(r, 1)
    p.B_2.b(session, t, null, DragSeekAction(r, player, 0), 6)
}
