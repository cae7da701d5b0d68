/*
 * Wraps an int bit mask; isEnabled tests bit 0, so of(3) is enabled and of(2) is not.
 */
package com.elnoren.http.flags;

public final class FlagSet {

	private static final int ENABLED = 0x1;

	private int flags;

	FlagSet(int flags) {
		this.flags = flags;
	}

	public static FlagSet of(int flags) {
		return new FlagSet(flags);
	}

	public boolean isEnabled() {
		return ((flags & ENABLED) == ENABLED);
	}

}
