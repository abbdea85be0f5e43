package game.engine.utils.sdk.tasks;

import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.minelor.engine.utils.sdk.GooglePlusClient;
import com.minelor.engine.utils.system.DebugUtil;

/**
 * Run by GooglePlusClient once connected: fetches the signed-in account's token off the UI thread,
 * stores it and the login state, and, unless the login type says not to call the engine, reports
 * GOOGLEPLUS_LOGIN (0 signed in, 1 not).
 */
public class LoginAsyncTask extends AsyncTask<Void, Void, String> {
	public final GooglePlusClient client;

	public LoginAsyncTask(GooglePlusClient client) {
		this.client = client;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			GoogleApiClient apiClient = GooglePlusClient.getApiClient(client);
			return GoogleAuthUtil.getToken(client.getActivity(), Plus.AccountApi.getAccountName(apiClient), "oauth2:" + Plus.SCOPE_PLUS_PROFILE);
		} catch (Exception e) {
			DebugUtil.LogException(GooglePlusClient.getLogTag(), e);
			return "";
		}
	}

	@Override
	protected void onPostExecute(String token) {
		GooglePlusClient.setUserToken(client, token);
		boolean loggedIn = GooglePlusClient.setLoggedIn(client, client.checkLogin());
		if (GooglePlusClient.getLoginType(client) != LoginType.ENUM_NOCALLLUA_POPMSG) {
			GooglePlusClient.postLoginResult("GOOGLEPLUS_LOGIN", loggedIn ? 0 : 1, token);
		}
	}
}
