/*
 * Carries a leaderboard id from the engine's call to the UI thread, where the shared
 * GoogleGameSupport instance shows that board.
 */
package game.engine.utils.sdk.tasks;

import com.minelor.engine.utils.sdk.GoogleGameSupport;

/** Run on the UI thread by GoogleGameSupport.displayLeaderboardJNI. */
public class DisplayLeaderboardRunnable implements Runnable {
	public final String id;

	public DisplayLeaderboardRunnable(String id) {
		this.id = id;
	}

	@Override
	public void run() {
		GoogleGameSupport.getInstance().displayLeaderboard(id);
	}
}
