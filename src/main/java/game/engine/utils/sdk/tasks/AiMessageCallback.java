package game.engine.utils.sdk.tasks;

import com.minelor.engine.utils.common.CommonUtils;

import support.chat.ai.sdk.AiSdk;

/**
 * Set by AiHelp.install: a support message that arrives is passed to the engine on the GL thread.
 */
public class AiMessageCallback implements AiSdk.MessageCallback {
	@Override
	public void onMessageArrived(final String message) {
		CommonUtils.queueGlRunnable(new Runnable() {
			@Override
			public void run() {
				CommonUtils.callLuaAihelpMessageArrive(message);
			}
		});
	}
}
