package game.engine.support.callbacks.firebase;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.minelor.engine.utils.firebase.FireBaseUtils;

/**
 * Completion of the remote config fetch started by FireBaseUtils.GetUserSpendType: fetched values
 * are activated, then the spend type is reported. A failed fetch still reports, from the in-app
 * defaults.
 */
public class FetchCompleteListener implements OnCompleteListener<Void> {
    @Override
    public void onComplete(Task<Void> task) {
        if (task.isSuccessful()) {
            FireBaseUtils.getRemoteConfig().activateFetched();
        }
        FireBaseUtils.postSpendTask();
    }
}
