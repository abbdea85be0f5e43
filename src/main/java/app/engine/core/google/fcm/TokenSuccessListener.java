package app.engine.core.google.fcm;

import android.content.Context;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;
import com.minelor.engine.utils.common.CommonUtils;

/**
 * Receives the FCM token fetched by FCMRegistrationIntentService (the context) and hands it to the
 * engine.
 */
public class TokenSuccessListener implements OnSuccessListener<InstanceIdResult> {

    public TokenSuccessListener(Context context) {
    }

    @Override
    public void onSuccess(InstanceIdResult result) {
        CommonUtils.passTokenToNative(result.getToken());
    }
}
