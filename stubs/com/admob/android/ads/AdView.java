/*
 * Stand-in for the AdMob SDK's AdView, which is not on Maven Central. It is a plain empty view
 * with the members Game calls; no ad is ever fetched or shown.
 */
package com.admob.android.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout {

    private SimpleAdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(SimpleAdListener listener) {
        this.listener = listener;
    }

    /**
     * These setters ignore their arguments here, while the AdMob view applies the colours and
     * refresh interval to its ads.
     */
    public void setPrimaryTextColor(int color) {
    }

    public void setSecondaryTextColor(int color) {
    }

    public void setRequestInterval(int seconds) {
    }

    /** There is no ad service, so every request fails. */
    public void requestFreshAd() {
        if (listener != null)
            listener.onFailedToReceiveAd(this);
    }
}
