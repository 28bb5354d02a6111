/*
 * Stand-in for the Play Store install-referrer client's answer (not served here): the referrer that
 * the store recorded for the install.
 */
package com.android.installreferrer.api;

/**
 * Holds only the referrer, without the real timestamp getters.
 */
public class ReferrerDetails {
    private final String installReferrer;

    ReferrerDetails(String installReferrer) {
        this.installReferrer = installReferrer;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }
}
