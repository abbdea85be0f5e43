// Stand-in for Google Play services' AdvertisingIdClient. It answers as a device without Play
// services: getAdvertisingIdInfo throws, so no advertising id is ever known.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    public static final class Info {
        public String getId() {
            return null;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services is not available");
    }
}
