package net.cylalix.app.country.http.async;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs work off the main thread.
 */
public class TaskExecutor {

	/**
	 * Runs the runnable on a new daemon Timer after delay ms, then every period ms. Cancel the
	 * returned Timer to stop it.
	 */
	public static Timer startTimerTask(final Runnable runnable, long delay, long period) {
		Timer timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runnable.run();
			}
		}, delay, period);
		return timer;
	}
}
