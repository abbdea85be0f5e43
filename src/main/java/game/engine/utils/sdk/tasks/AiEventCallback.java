package game.engine.utils.sdk.tasks;

import com.minelor.engine.utils.sdk.AiHelp;
import com.minelor.engine.utils.system.DebugUtil;

import support.chat.ai.sdk.AiSdk;

/**
 * Set by AiHelp.install: support SDK events are only logged, the engine has no hook for them.
 */
public class AiEventCallback implements AiSdk.EventCallback {
	@Override
	public void onEvent(String event) {
		DebugUtil.LogDebug(AiHelp.getLogTag(), "event " + event);
	}
}
