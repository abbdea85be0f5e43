/*
 * Starts an Alipay payment from a JSON payload and reports the outcome to native code. purchase
 * parses the payload and builds a result handler. It then hands the signed order string to an
 * AsyncTask, which runs the blocking SDK call off the main thread. When the task finishes on the
 * main thread, the handler turns Alipay's resultStatus into one of the ERROR_ codes and calls
 * handlePurchaseResult.
 */
package com.minelor.store.billing.alipay;

import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.minelor.store.PFPay;
import com.minelor.store.util.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayIabService {
    public static final String TAG = "AlipayIabService";

    public static int ERROR_NO_ERROR = 0;
    public static int ERROR_UNKNOWN = -1;
    public static int ERROR_USER_CANCEL = 10;

    /**
     * Native callback; the productId given to purchase arrives as proudctId and the payload's
     * subject arrives as payload.
     */
    public static native void handlePurchaseResult(int error, String proudctId, String payload);

    public static void initialize() {
    }

    public static void destroy() {
    }

    /**
     * Returns true once the payload parsed and the task was started, not when payment succeeded;
     * the actual outcome comes later through handlePurchaseResult.
     */
    public static boolean purchase(String proudctId, String payloadInfo) {
        try {
            JSONObject payload = new JSONObject(payloadInfo);

            IPayResultHandler handler = new IPayResultHandler() {
                @Override
                public void OnPayResult(String requestId, String subject, Map<String, String> result) {
                    String resultStatus = result.get("resultStatus");
                    int processResult = ERROR_NO_ERROR;
                    // For example, "6001" gives ERROR_USER_CANCEL, "8000" gives ERROR_NO_ERROR,
                    // and "4000" falls to ERROR_UNKNOWN.
                    if (resultStatus.equals("6001")) {
                        processResult = ERROR_USER_CANCEL;
                    } else if (resultStatus.equals("9000") ||
                            resultStatus.equals("8000") ||
                            resultStatus.equals("6004")){
                        processResult = ERROR_NO_ERROR;
                    }else{
                        processResult = ERROR_UNKNOWN;
                    }

                    handlePurchaseResult(processResult, requestId, subject);
                }
            };

            // getString throws JSONException when "subject" or "signed_data" is absent, so
            // purchase returns false before any task runs and no callback is made.
            AsyncPayTask task = new AsyncPayTask(handler, proudctId, payload.getString("subject"));
            task.execute(payload.getString("signed_data"));

            return true;
        } catch (JSONException e) {
            LogUtil.d(TAG, "prepayInfo of Alipay is invalid!");
            return false;
        }
    }

    private static class AsyncPayTask extends AsyncTask<String, Integer, Map<String, String>> {

        public IPayResultHandler handler;
        public String requestId;
        public String subject;

        private AsyncPayTask(IPayResultHandler handler, String requestId, String subject) {
            this.handler = handler;
            this.requestId = requestId;
            this.subject = subject;
        }

        @Override
        public Map<String, String> doInBackground(String... params) {
            PayTask alipay = new PayTask(PFPay.getMainActivity());

            // payV2 blocks until Alipay returns, which is why it runs in doInBackground.
            Map<String, String> result = alipay.payV2(params[0], true);
            return result;
        }

        @Override
        public void onPostExecute(Map<String, String> result) {
            // Runs on the main thread after doInBackground returns.
            handler.OnPayResult(this.requestId, this.subject, result);
        }
    }

    private interface IPayResultHandler {
        void OnPayResult(String requestId, String subject, Map<String, String> result);
    }
}
