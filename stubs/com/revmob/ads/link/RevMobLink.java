// Stand-in for RevMob's ad link: no ad server here, so opening it reports that no ad came.
package com.revmob.ads.link;

import android.app.Activity;

import com.revmob.RevMobAdsListener;

public class RevMobLink {
    private final RevMobAdsListener listener;

    public RevMobLink(Activity activity, RevMobAdsListener listener) {
        this.listener = listener;
    }

    public void open() {
        listener.onRevMobAdNotReceived("No ad server");
    }
}
