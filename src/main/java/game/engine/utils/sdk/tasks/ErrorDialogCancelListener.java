package game.engine.utils.sdk.tasks;

import android.content.DialogInterface;

import com.minelor.engine.utils.sdk.GooglePlusClient;

/**
 * Cancel listener of the Play services error dialog that GooglePlusClient shows when a connection
 * fails without a resolution: the user gave up, so the failure is not resolved again.
 */
public class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {
	public final GooglePlusClient client;

	public ErrorDialogCancelListener(GooglePlusClient client) {
		this.client = client;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		client.shouldResolve = false;
	}
}
