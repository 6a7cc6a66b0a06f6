// Stand-in for the second ad service, which is not served here: it loads and shows no ad and
// calls no listener by itself.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    public static void onBackPressed(Activity activity) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public boolean showAd(AdDisplayListener listener) {
        return false;
    }
}
