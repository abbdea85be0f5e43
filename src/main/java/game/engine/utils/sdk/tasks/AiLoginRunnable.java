package game.engine.utils.sdk.tasks;

import support.chat.ai.sdk.AiSdk;

/**
 * Run on the UI thread by AiHelp.LoginAi: hands the game's user to the support SDK.
 */
public class AiLoginRunnable implements Runnable {
	public final String userId;
	public final String userName;
	public final String userToken;

	public AiLoginRunnable(String userId, String userName, String userToken) {
		this.userId = userId;
		this.userName = userName;
		this.userToken = userToken;
	}

	@Override
	public void run() {
		AiSdk.setUserId(userId);
		AiSdk.setUserName(userName);
		AiSdk.setUserToken(userToken);
	}
}
