/*
 * Carries a leaderboard id and a score, still the string the engine passed, to the UI thread,
 * where the shared GoogleGameSupport instance submits it.
 */
package game.engine.utils.sdk.tasks;

import com.minelor.engine.utils.sdk.GoogleGameSupport;

/** Run on the UI thread by GoogleGameSupport.updateLeaderboardsDataJNI. */
public class UpdateLeaderboardsRunnable implements Runnable {
	public final String id;
	public final String score;

	public UpdateLeaderboardsRunnable(String id, String score) {
		this.id = id;
		this.score = score;
	}

	@Override
	public void run() {
		GoogleGameSupport.getInstance().submitLeaderboardScore(id, score);
	}
}
