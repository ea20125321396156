package network;

import android.net.ConnectivityManager;
import android.net.Network;

import app.config.NetworkRetryController;

/**
 * Default-network callback of a NetworkRetryController: when a network becomes available, the
 * retry runs at once on the player's thread instead of waiting for its backoff.
 */
public final class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
	public final int kind;
	public final NetworkRetryController controller;

	public DefaultNetworkCallback(int kind, NetworkRetryController controller) {
		this.kind = kind;
		this.controller = controller;
	}

	@Override
	public final void onAvailable(Network network) {
		this.controller.handler.removeCallbacks(this.controller.retryRunnable);
		this.controller.handler.post(this.controller.retryRunnable);
	}
}
