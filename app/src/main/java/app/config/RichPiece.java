/*
 * Immutable fragment of text with bold and italic flags and an optional link; equality and
 * hashCode both use all four fields.
 */
package app.config;

import kotlin.jvm.internal.Intrinsics;
import app.util.HashCombiner;

public final class RichPiece {
	public final String text;
	public final boolean bold;
	public final boolean italic;
	public final String url;

	// bits 2, 4 and 8 of the mask select the default values of bold, italic and url
	public RichPiece(String text, boolean bold, boolean italic, String url, int mask) {
		// Example: mask 6 forces bold and italic to false and keeps url; mask 14 also makes url
		// null. Bit 1 and text are not affected by the mask.
		boolean isBold = (mask & 2) != 0 ? false : bold;
		boolean isItalic = (mask & 4) != 0 ? false : italic;
		String link = (mask & 8) != 0 ? null : url;
		this.text = text;
		this.bold = isBold;
		this.italic = isItalic;
		this.url = link;
	}

	@Override
	public final boolean equals(Object other) {
		if(this == other) {
			return true;
		}

		if(!(other instanceof RichPiece)) {
			return false;
		}

		RichPiece piece = (RichPiece) other;
		if(!Intrinsics.areEqual(this.text, piece.text)) {
			return false;
		}

		if(this.bold != piece.bold) {
			return false;
		}

		if(this.italic != piece.italic) {
			return false;
		}

		if(!Intrinsics.areEqual(this.url, piece.url)) {
			return false;
		}

		return true;
	}

	@Override
	public final int hashCode() {
		String link = this.url;
		// text must be non-null here or this throws, although equals compares text null-safely; a
		// null url adds 0.
		return HashCombiner.combineBoolean(HashCombiner.combineBoolean(this.text.hashCode() * 31, 31, this.bold), 31, this.italic) + (link == null ? 0 : link.hashCode());
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder("RichPiece(text=").append(this.text);
		builder.append(", bold=");
		builder.append(this.bold);
		builder.append(", italic=");
		builder.append(this.italic);
		builder.append(", url=");
		builder.append(this.url);
		builder.append(')');
		return builder.toString();
	}
}
