package game.engine.utils.sdk.tasks;

import com.minelor.engine.utils.sdk.GooglePlusClient;

/** Run on the UI thread by GooglePlusClient.SigninGooglePlusJNI; arg is a LoginType ordinal. */
public class LoginRunnable implements Runnable {
	public final int arg;

	public LoginRunnable(int arg) {
		this.arg = arg;
	}

	@Override
	public void run() {
		GooglePlusClient.getInstance().login(arg);
	}
}
