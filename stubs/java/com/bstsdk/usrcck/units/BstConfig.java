// Stand-in for the BstSDK's configuration (the SDK is not rebuilt here).
package com.bstsdk.usrcck.units;

public class BstConfig {
    public static final String APP_ID = "stub-app";
}
