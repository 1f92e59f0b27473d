package com.huawei.hms.ads.installreferrer.api;

/**
 * Stand-in for the Huawei install-referrer listener type, which no registry serves. The Branch SDK (an attribution
 * service) names it in a callback class that the JVM must resolve when Branch reads its stored referrers; the client
 * class is absent, so Branch never asks Huawei's store and nothing calls these.
 */
public interface InstallReferrerStateListener
{
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
