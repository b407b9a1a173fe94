// Stand-in for Google Mobile Ads' banner AdView: an empty view, as no ad network can fill it here.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No ad ever fills it, so it takes no room from the screen's other views.
        setMeasuredDimension(0, 0);
    }
}
