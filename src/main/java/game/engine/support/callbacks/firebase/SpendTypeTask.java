package game.engine.support.callbacks.firebase;

import com.minelor.engine.utils.firebase.FireBaseUtils;

/**
 * Queued on the GL thread by FireBaseUtils.postSpendTask: tells the engine what remote config
 * predicts for this user. -1 when nothing is known (both values still the in-app default
 * "local_unknown"); otherwise 1 is added when user_will_spend is "true" and 2 when user_will_churn
 * is "true".
 */
public class SpendTypeTask implements Runnable {
    public static final String UNKNOWN = "local_unknown";

    @Override
    public void run() {
        String spend = FireBaseUtils.getAnalytics().a("user_will_spend");
        String churn = FireBaseUtils.getAnalytics().a("user_will_churn");
        int type = -1;
        if (!UNKNOWN.equals(spend) || !UNKNOWN.equals(churn)) {
            type = (Boolean.parseBoolean(spend) ? 1 : 0) + (Boolean.parseBoolean(churn) ? 2 : 0);
        }
        FireBaseUtils.OnGetUserSpendType(type);
    }
}
