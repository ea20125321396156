/*
 * Immutable value of four timing numbers: a server time, an elapsed reading, a boot count and an
 * uncertainty. Two anchors are equal only when all four fields match, and hashCode draws on the
 * same four fields, so equal anchors always hash alike.
 */
package app.config;

import app.util.HashCombiner;

public final class Anchor {
	public final long serverMillis;
	public final long elapsedMillis;
	public final int bootCount;
	public final long uncertaintyMillis;

	public Anchor(long serverMillis, long elapsedMillis, int bootCount, long uncertaintyMillis) {
		super();
		this.serverMillis = serverMillis;
		this.elapsedMillis = elapsedMillis;
		this.bootCount = bootCount;
		this.uncertaintyMillis = uncertaintyMillis;
	}

	@Override
	public final boolean equals(Object other) {
		if(this == other) {
			return true;
		}

		if(!(other instanceof Anchor)) {
			return false;
		}

		Anchor anchor = (Anchor) other;
		if(this.serverMillis != anchor.serverMillis) {
			return false;
		}

		if(this.elapsedMillis != anchor.elapsedMillis) {
			return false;
		}

		if(this.bootCount != anchor.bootCount) {
			return false;
		}

		return this.uncertaintyMillis == anchor.uncertaintyMillis;
	}

	@Override
	public final int hashCode() {
		// serverMillis and elapsedMillis are folded in with multiplier 31, then bootCount, and the
		// hash of uncertaintyMillis is added last, so every field feeds the result.
		int combined = HashCombiner.combineLong(Long.hashCode(this.serverMillis) * 31, 31, this.elapsedMillis);
		return Long.hashCode(this.uncertaintyMillis) + HashCombiner.combine(this.bootCount, combined, 31);
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder("Anchor(serverMillis=").append(this.serverMillis);
		builder.append(", elapsedMillis=");
		builder.append(this.elapsedMillis);
		builder.append(", bootCount=");
		builder.append(this.bootCount);
		builder.append(", uncertaintyMillis=");
		builder.append(this.uncertaintyMillis);
		builder.append(')');
		return builder.toString();
	}
}
