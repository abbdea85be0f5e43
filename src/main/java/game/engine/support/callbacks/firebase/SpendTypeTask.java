package game.engine.support.callbacks.firebase;

import com.minelor.engine.utils.firebase.FireBaseUtils;

/**
 * Queued on the GL thread by FireBaseUtils.postSpendTask: tells the engine what remote config
 * predicts for this user. The engine's codes are not in this code, so the mapping is a guess:
 * 1 when user_will_spend is "true", plus 2 when user_will_churn is "true".
 */
public class SpendTypeTask implements Runnable {
    @Override
    public void run() {
        int spend = Boolean.parseBoolean(FireBaseUtils.getRemoteConfig().getString("user_will_spend")) ? 1 : 0;
        int churn = Boolean.parseBoolean(FireBaseUtils.getRemoteConfig().getString("user_will_churn")) ? 2 : 0;
        FireBaseUtils.OnGetUserSpendType(spend + churn);
    }
}
