// Stand-in for the ads SDK's AdView: an ad service is not rebuilt here. It is an empty view
// that the layout inflates; loadAd shows no ad and only logs that a request was made.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Here loadAd ignores its request and needs nothing set beforehand, whereas the SDK's AdView
     * requires an ad size and ad unit id before loadAd.
     */
    public void loadAd(AdRequest request) {
        Log.d("okutan_free", "AdView.loadAd: 広告リクエスト(スタンドイン、広告は表示しない)");
    }
}
