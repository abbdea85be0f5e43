package game.engine.utils.sdk.tasks;

import com.minelor.engine.utils.sdk.GoogleGameSupport;

/** Run on the UI thread by GoogleGameSupport.displayAchievementsJNI. */
public class DisplayAchievementsRunnable implements Runnable {
	@Override
	public void run() {
		GoogleGameSupport.getInstance().displayAchievements();
	}
}
