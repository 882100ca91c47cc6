// Stand-in for the vendored measurement SDK (obfuscated Nielsen App SDK): its task host. Runs periodic tasks
// on a Handler on the main looper, re-posting each task's execute() every interval until stopped.
package com.app.pending;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

class TaskHost
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<PeriodicTask> tasks = new ArrayList<PeriodicTask>();

	void start(PeriodicTask task)
	{
		tasks.add(task);
		task.running = true;
		handler.postDelayed(task, task.delayMs);
	}

	void stopAll()
	{
		for (PeriodicTask task : tasks)
		{
			task.running = false;
			handler.removeCallbacks(task);
		}
		tasks.clear();
	}

	abstract class PeriodicTask implements Runnable
	{
		final String name;
		final long delayMs;
		final long intervalMs;
		boolean running = false;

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
			if (!running) return;
			execute();
			if (running) handler.postDelayed(this, intervalMs);
		}
	}
}
