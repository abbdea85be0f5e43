package app.engine.core.google.fcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;
import com.minelor.engine.utils.common.CommonUtils;

/**
 * Receives the FCM token fetched by FCMRegistrationIntentService and hands it to the engine.
 */
public class TokenSuccessListener implements OnSuccessListener<InstanceIdResult> {
    private final Context context;

    public TokenSuccessListener(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(InstanceIdResult result) {
        Log.i("FCMRegistration", "token received in " + context.getPackageName());
        CommonUtils.passTokenToNative(result.getToken());
    }
}
