// Stand-in for the ad network's banner: it puts a plain grey bar with the word "Ad" in the
// container where the network's banner view would go.
package com.lanberen.ni.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdLoader {

    public static void showBannerAd(Context context, RelativeLayout container) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setTextColor(Color.WHITE);
        container.addView(banner, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(context, 50)));
    }
}
