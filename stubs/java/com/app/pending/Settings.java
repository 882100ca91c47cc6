// Stand-in for the vendored measurement SDK (obfuscated Nielsen App SDK): its settings. The ping base URL comes
// from the Java system property "nielsen.ping.url" (default "http://ping.example/").
package com.app.pending;

class Settings
{
	private boolean enabled = true;
	private boolean suspended = false;
	private boolean uploadBlocked = false;
	private final String pingUrl = System.getProperty("nielsen.ping.url", "http://ping.example/");

	boolean isEnabled() { return enabled; }

	boolean isSuspended() { return suspended; }

	boolean isUploadBlocked() { return uploadBlocked; }

	String getPingUrl() { return pingUrl; }

	String addOptOutFlag(String url, String userOptOut, int limitAd)
	{
		return url + "&uoo=" + userOptOut + "&lat=" + limitAd;
	}

	static int getClockType() { return 0; }

	// Cache-buster appended to every ping.
	static String getPingSuffix() { return "&rnd=" + System.currentTimeMillis(); }

	// Current time in seconds.
	static long currentTimeSeconds() { return System.currentTimeMillis() / 1000L; }
}
