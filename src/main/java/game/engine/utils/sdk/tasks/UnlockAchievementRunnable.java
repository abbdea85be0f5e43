/*
 * Carries an achievement id from the engine's call to the UI thread, where the shared
 * GoogleGameSupport instance unlocks that achievement.
 */
package game.engine.utils.sdk.tasks;

import com.minelor.engine.utils.sdk.GoogleGameSupport;

/** Run on the UI thread by GoogleGameSupport.unlockAchievementsJNI. */
public class UnlockAchievementRunnable implements Runnable {
	public final String id;

	public UnlockAchievementRunnable(String id) {
		this.id = id;
	}

	@Override
	public void run() {
		GoogleGameSupport.getInstance().unlockAchievement(id);
	}
}
