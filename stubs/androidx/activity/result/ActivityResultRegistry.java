package androidx.activity.result;

import android.content.Intent;
import android.util.SparseArray;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for androidx.activity.result.ActivityResultRegistry: each key gets a request code (a key
 * registered again keeps its code and takes the new callback); onLaunch starts a request and the
 * owner hands what comes back to dispatchResult.
 */
public abstract class ActivityResultRegistry {
    private static final int FIRST_REQUEST_CODE = 0xA000;
    private final Map<String, Integer> keyToRequestCode = new HashMap<>();
    private final SparseArray<Registration<?, ?>> registrations = new SparseArray<>();

    public abstract <I, O> void onLaunch(int requestCode, ActivityResultContract<I, O> contract, I input);

    public final <I, O> ActivityResultLauncher<I> register(String key, ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        Integer code = keyToRequestCode.get(key);
        if (code == null) {
            // Codes here go up in order from FIRST_REQUEST_CODE: the first key gets 0xA000 and the
            // second 0xA001. androidx picks random codes instead.
            code = FIRST_REQUEST_CODE + keyToRequestCode.size();
            keyToRequestCode.put(key, code);
        }
        int requestCode = code;
        registrations.put(requestCode, new Registration<>(contract, callback));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                onLaunch(requestCode, contract, input);
            }
        };
    }

    /** False when no launcher has that request code. */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        Registration<?, ?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        // The callback runs at once here. androidx keeps the result pending while the activity
        // that registered the callback is stopped.
        registration.dispatch(resultCode, data);
        return true;
    }

    private static final class Registration<I, O> {
        final ActivityResultContract<I, O> contract;
        final ActivityResultCallback<O> callback;

        Registration(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void dispatch(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }
}
