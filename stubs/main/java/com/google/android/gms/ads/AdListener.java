// Stand-in for the ad events of Google's ads SDK.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
