// Stand-in for the myTarget SDK's MyTargetPrivacy: whether the user gave consent, and if it was asked.
package com.my.target.common;

public final class MyTargetPrivacy {

    private static Boolean userConsent;

    private MyTargetPrivacy() {
    }

    public static synchronized void setUserConsent(boolean consent) {
        userConsent = consent;
    }

    public static synchronized boolean isConsentSpecified() {
        return userConsent != null;
    }

    public static synchronized boolean isUserConsent() {
        return userConsent != null && userConsent;
    }
}
