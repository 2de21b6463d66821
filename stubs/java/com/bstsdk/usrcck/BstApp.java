// Stand-in for the BstSDK's Application base class (the SDK is not rebuilt here).
package com.bstsdk.usrcck;

import android.app.Application;

public class BstApp extends Application {
}
