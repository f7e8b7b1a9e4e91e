package net.ixsafen.TwitterPlugi9n;

public final class R {
	private R() {
	}
}
