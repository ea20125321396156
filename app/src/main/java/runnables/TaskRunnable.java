package runnables;

import app.config.NetworkRetryController;

/**
 * The retry action of a NetworkRetryController: prepares the player again if it is still stopped on
 * an error and still wants to play.
 */
public final class TaskRunnable implements Runnable {
	public final int kind;
	public final NetworkRetryController controller;

	public TaskRunnable(int kind, NetworkRetryController controller) {
		this.kind = kind;
		this.controller = controller;
	}

	@Override
	public final void run() {
		if(this.controller.player.getPlayerError() != null && this.controller.player.getPlayWhenReady()) {
			this.controller.player.prepare();
		}
	}
}
