// Stand-in for the vendored measurement SDK (obfuscated Nielsen App SDK): its task host. Runs periodic tasks
// on a Handler on the main looper, re-posting each task's execute() every interval.
package com.app.pending;

import android.os.Handler;
import android.os.Looper;

class TaskHost
{
	private final Handler handler = new Handler(Looper.getMainLooper());

	void start(PeriodicTask task)
	{
		handler.postDelayed(task, task.delayMs);
	}

	abstract class PeriodicTask implements Runnable
	{
		final String name;
		final long delayMs;
		final long intervalMs;

		PeriodicTask(String name, long delayMs, long intervalMs)
		{
			this.name = name;
			this.delayMs = delayMs;
			this.intervalMs = intervalMs;
		}

		public abstract boolean execute();

		@Override
		public void run()
		{
			execute();
			handler.postDelayed(this, intervalMs);
		}
	}
}
