// Stand-in for the RevMob ads session: no ad server here; it only hands out ad links.
package com.revmob;

import android.app.Activity;

import com.revmob.ads.link.RevMobLink;

public class RevMob {
    private static RevMob session;

    public static RevMob start(Activity activity) {
        session = new RevMob();
        return session;
    }

    public static RevMob session() {
        return session;
    }

    public RevMobLink createAdLink(Activity activity, RevMobAdsListener listener) {
        return new RevMobLink(activity, listener);
    }
}
