package game.engine.utils.sdk.tasks;

import com.minelor.engine.utils.sdk.GooglePlusClient;

/**
 * Queued on the GL thread by GoogleGameSupport.postResult and GooglePlusClient.postLoginResult:
 * hands a Google sign-in or games result to the engine.
 */
public class PostResultRunnable implements Runnable {
	public final String action;
	public final int error;
	public final String arg;

	public PostResultRunnable(String action, int error, String arg) {
		this.action = action;
		this.error = error;
		this.arg = arg;
	}

	@Override
	public void run() {
		GooglePlusClient.handleGooglePlayResult(action, error, arg);
	}
}
