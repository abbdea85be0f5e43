package game.engine.utils.sdk.tasks;

import com.minelor.engine.utils.sdk.GooglePlusClient;

/**
 * Run on the UI thread by GooglePlusClient.SignoutGooglePlusJNI: signs out and forgets the login
 * state and token the engine reads back.
 */
public class LogoutRunnable implements Runnable {
	@Override
	public void run() {
		GooglePlusClient client = GooglePlusClient.getInstance();
		client.signOut();
		GooglePlusClient.setLoggedIn(client, false);
		GooglePlusClient.setUserToken(client, "");
	}
}
