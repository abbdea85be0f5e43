package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleApiClient. There is no Google account here, so the
 * built client never connects: connect() reports, on the main looper, a failure without a
 * resolution (SERVICE_MISSING when Play services is absent, else SIGN_IN_REQUIRED).
 */
public abstract class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public abstract void connect();

    public abstract void disconnect();

    public static final class Builder {
        private final Context context;
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Callbacks are dropped, unlike in Play services, which keeps them to call onConnected;
         * this client never connects anyway.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient() {
                private boolean connecting;

                @Override
                public boolean isConnected() {
                    return false;
                }

                @Override
                public boolean isConnecting() {
                    return connecting;
                }

                @Override
                public void connect() {
                    connecting = true;
                    int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
                    // Play services pairs SIGN_IN_REQUIRED with a resolution that starts sign-in;
                    // this result never has one.
                    final ConnectionResult result = new ConnectionResult(
                            status == ConnectionResult.SUCCESS ? ConnectionResult.SIGN_IN_REQUIRED : status);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        connecting = false;
                        for (OnConnectionFailedListener listener : failedListeners) {
                            listener.onConnectionFailed(result);
                        }
                    });
                }

                @Override
                public void disconnect() {
                    connecting = false;
                }
            };
        }
    }
}
