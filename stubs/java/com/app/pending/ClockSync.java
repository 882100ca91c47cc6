// Stand-in for the vendored measurement SDK (obfuscated Nielsen App SDK): its clock sync, which also holds the
// config dictionary. The clock is the device clock, so it is ready at once.
package com.app.pending;

import android.util.Pair;

class ClockSync
{
	private final Dictionary config;

	ClockSync(Dictionary config)
	{
		this.config = config;
	}

	boolean isReady() { return true; }

	// (time in seconds, time in milliseconds) of the device clock.
	Pair<Long, Long> getTimePair(int type)
	{
		long now = System.currentTimeMillis();
		return new Pair<Long, Long>(now / 1000L, now);
	}

	Dictionary getDictionary() { return config; }
}
