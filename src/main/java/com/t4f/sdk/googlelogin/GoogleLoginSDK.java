/*
 * Wraps the Android Credential Manager Sign in with Google flow behind static calls and reports
 * results through a GoogleLoginListener. Initialize stores the activity, listener and client id in
 * static fields and creates the CredentialManager, and Login and Logout then read that shared
 * state, so Initialize has to run first. Login decodes the returned Google ID token to get the
 * account's subject id. It then passes that id, the raw token, the email and a JSON bundle of
 * profile fields to the listener. Logout clears the stored credential state and reports only a
 * boolean.
 */
package com.t4f.sdk.googlelogin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GoogleLoginSDK {
    private static String TAG = "tgsLog:SDKAuthGoogle";

    /**
     * Values passed as errorCode to onLoginResult: 0 for a signed-in user, 1 when the user
     * dismissed the sheet, and 2 for any other failure.
     */
    private static final int loginSuccess = 0;
    private static final int loginCancel = 1;
    private static final int loginFailed = 2;

    /**
     * Static state that Initialize sets and that Login, Logout and the async callbacks read; a
     * later Initialize overwrites whichever of these fields it reaches.
     */
    private static GoogleLoginListener mListener;
    private static Activity mActivity;
    private static String mClientId;
    private static CredentialManager credentialManager;
    /**
     * One worker thread shared by all login requests, so results from overlapping Login calls are
     * delivered one at a time.
     */
    private static final Executor mLoginExecutor = Executors.newSingleThreadExecutor();

    /**
     * Checks its arguments in order and stops at the first bad one. A null activity or null
     * listener only logs, since there is no listener to tell, while an empty client id reports
     * onInitResult(false, ...). Fields assigned before the failing check keep their new values:
     * with a valid activity and a null listener, mActivity is still replaced. onInitResult(true)
     * follows creation of the CredentialManager; if create throws, its message goes out with
     * false.
     */
    public static void Initialize(Activity activity, String clientId, GoogleLoginListener listener) {
        Log.d(TAG, "Native Initialize");

        if (activity == null) {
            Log.e(TAG, "Initialize: error activity is empty");
            return;
        } else {
            mActivity = activity;
        }

        if (listener == null) {
            Log.e(TAG, "Initialize: error listener is empty");
            return;
        } else {
            mListener = listener;
        }

        // TextUtils.isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(clientId)) {
            Log.e(TAG, "Initialize: error AppKey(ClientId) is empty");
            mListener.onInitResult(false, "google login Initialize error: AppKey(ClientId) is empty", "");
            return;
        } else {
            mClientId = clientId;
        }

        try {
            credentialManager = CredentialManager.create(mActivity);

            mListener.onInitResult(true, "success", "");
        } catch (Exception e) {
            mListener.onInitResult(false, e.getMessage(), "");
        }
    }

    /**
     * Starts sign-in only when Initialize has stored both an activity and a listener; otherwise it
     * logs and returns without any callback. The outcome comes later through onLoginResult from
     * googleLogin's callback, not from this call, and exceptions thrown while building or sending
     * the request are only logged.
     */
    public static void Login() {
        try {
            Log.d(TAG, "Native Login");

            if (null != mActivity && null != mListener) {
                googleLogin();
            } else {
                Log.e("SDKAuthGoogle", "Login: do not Init!");
                return;
            }

            Log.d(TAG, "Native Login end");

        } catch (Exception e) {
            Log.d(TAG, "Native Login e:" + e.getMessage());
        }
    }

    /**
     * Forwards the clear result to onLogoutResult. Unlike Login it runs without a listener, and
     * the flag is just dropped when none is set.
     */
    public static void Logout() {
        Log.d(TAG, "Native Logout");

        try {
            Log.d(TAG, "Native Logout...signOut");

            googleClearCredential(result -> {
                if (null != mListener) {
                    mListener.onLogoutResult(result, "");
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "Native Logout e:" + e.getMessage());
        }
    }

    /**
     * Lets googleClearCredential report completion as a single boolean, whichever path ends the
     * request.
     */
    private interface GoogleClearCredentialCallback {
        void onResult(boolean success);
    }

    /**
     * Reports false at once when Initialize never created a CredentialManager, when starting the
     * request throws, or when Credential Manager reports an error. It reports true when the clear
     * succeeds. The inline executor runs each callback directly on whatever thread delivers it
     * instead of handing it to another thread.
     */
    private static void googleClearCredential(GoogleClearCredentialCallback callback) {
        if (null == credentialManager) {
            Log.d(TAG, "googleClearCredential credentialManager is null");

            if (null != callback) {
                callback.onResult(false);
            }

            return;
        }

        try {
            ClearCredentialStateRequest request = new ClearCredentialStateRequest();
            credentialManager.clearCredentialStateAsync(
                    request,
                    null, // cancellationSignal
                    runnable -> runnable.run(),
                    new CredentialManagerCallback<Void, ClearCredentialException>() {
                        @Override
                        public void onResult(Void unused) {
                            if (null != callback) {
                                callback.onResult(true);
                            }
                        }

                        @Override
                        public void onError(ClearCredentialException error) {
                            if (null != callback) {
                                callback.onResult(false);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            Log.d(TAG, "googleClearCredential e:" + e.getMessage());
            if (null != callback) {
                callback.onResult(false);
            }
        }
    }

    /**
     * Shows the Sign in with Google sheet for mClientId over mActivity. Callbacks run on one
     * single-thread executor that every login shares, so listener methods are called off the main
     * thread.
     */
    private static void googleLogin() {
        // The request carries only the Sign in with Google option, and the callback below handles
        // the Google ID token that comes back wrapped in a CustomCredential.
        GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption
                .Builder(mClientId)
                .build();

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(signInWithGoogleOption)
                .build();

        credentialManager.getCredentialAsync(
                mActivity,
                request,
                null, // cancellationSignal
                mLoginExecutor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        Credential credential = result.getCredential();

                        // Only a CustomCredential whose type is the Google ID token type is
                        // parsed; any other custom type is reported as loginFailed with a fixed
                        // message.
                        if (credential instanceof CustomCredential) {
                            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                                try {
                                    Log.d(TAG, "onResult: GoogleIdTokenCredential");

                                    // createFrom rebuilds the typed credential from the
                                    // credential's data Bundle; if it throws, the catch below
                                    // reports loginFailed with the exception message.
                                    GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());

                                    // The user id is the "sub" claim of the JWT payload (second segment)
                                    String idToken = googleIdTokenCredential.getIdToken();
                                    // Index 1 picks the middle segment of
                                    // header.payload.signature, so for a token "aaa.bbb.ccc" the
                                    // text "bbb" is decoded. A token without a dot makes this
                                    // index throw, which lands in the catch as loginFailed.
                                    String idTokenUnitStr = idToken.split("\\.")[1];
                                    // URL_SAFE matches the base64url alphabet JWTs use, with '-'
                                    // and '_' in place of '+' and '/'.
                                    byte[] decoded = Base64.decode(idTokenUnitStr, Base64.URL_SAFE);
                                    String json = new String(decoded, StandardCharsets.UTF_8);
                                    // get throws JSONException when the payload has no sub claim,
                                    // which also ends in loginFailed.
                                    String deliveryInfosub = new JSONObject(json).get("sub").toString();

                                    // extendData repeats the token and email and adds the profile
                                    // names, so the listener can read everything from one JSON
                                    // string.
                                    JSONObject extendDataJson = new JSONObject();
                                    extendDataJson.put("tokenId", googleIdTokenCredential.getIdToken());
                                    extendDataJson.put("email", googleIdTokenCredential.getId());
                                    extendDataJson.put("displayName", googleIdTokenCredential.getDisplayName());
                                    extendDataJson.put("givenName", googleIdTokenCredential.getGivenName());
                                    extendDataJson.put("familyName", googleIdTokenCredential.getFamilyName());
                                    // The photoUrl key is present only when a profile picture URI
                                    // exists.
                                    if (null != googleIdTokenCredential.getProfilePictureUri()) {
                                        extendDataJson.put("photoUrl", googleIdTokenCredential.getProfilePictureUri().toString());
                                    }

                                    if (null != mListener) {
                                        // userId receives the sub claim, and the email argument
                                        // receives the credential id.
                                        mListener.onLoginResult(
                                                loginSuccess,
                                                deliveryInfosub,
                                                googleIdTokenCredential.getIdToken(),
                                                googleIdTokenCredential.getId(),
                                                extendDataJson.toString()
                                        );
                                    }
                                } catch (Exception e) {
                                    // Any failure while parsing above is sent as loginFailed with
                                    // empty ids and the exception message in the extendData slot.
                                    Log.d(TAG, "Received an invalid google id token response", e);

                                    if (null != mListener) {
                                        mListener.onLoginResult(
                                                loginFailed,
                                                "",
                                                "",
                                                "",
                                                e.getMessage()
                                        );
                                    }
                                }
                            } else {
                                Log.d(TAG, "onResult: CustomCredential");

                                if (null != mListener) {
                                    mListener.onLoginResult(
                                            loginFailed,
                                            "",
                                            "",
                                            "",
                                            "Received an invalid google id token response"
                                    );
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        Log.d(TAG, "onError: " + e.getMessage());

                        int loginFailCode;
                        if (e instanceof GetCredentialCancellationException) {
                            loginFailCode = loginCancel;
                        } else {
                            loginFailCode = loginFailed;
                        }

                        if (null != mListener) {
                            mListener.onLoginResult(
                                    loginFailCode,
                                    "",
                                    "",
                                    "",
                                    e.getMessage()
                            );
                        }
                    }
                }
        );
    }
}
