/*
 * Stand-in for the Play Store's install-referrer service, a host not rebuilt here, and its
 * client. The service answers SERVICE_UNAVAILABLE until the caller that plays the store has given
 * it the referrer that the store recorded (setStoreReferrer); then OK, and that referrer. Like the
 * service, it answers on the main thread after startConnection has returned.
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class InstallReferrerClient {
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        /**
         * This stub never sends this code.
         */
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    private static String storeReferrer;
    private String referrer;

    /** Plays the store: the referrer recorded for this install, or null for none. */
    public static void setStoreReferrer(String referrer) {
        storeReferrer = referrer;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(InstallReferrerStateListener listener) {
        referrer = storeReferrer;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallReferrerSetupFinished(
                referrer == null ? InstallReferrerResponse.SERVICE_UNAVAILABLE : InstallReferrerResponse.OK));
    }

    /** Releases the connection: the referrer is no longer held. */
    public void endConnection() {
        referrer = null;
    }

    /**
     * Answers even when not connected, unlike the real client, which throws IllegalStateException.
     */
    public ReferrerDetails getInstallReferrer() throws RemoteException {
        return new ReferrerDetails(referrer);
    }
}
