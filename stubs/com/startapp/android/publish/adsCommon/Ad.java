// Stand-in for the second ad service's ad, which is not served here: no ad is ever made.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
