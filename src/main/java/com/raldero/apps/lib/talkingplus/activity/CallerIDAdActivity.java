/*
 * Shows a banner ad screen with three actions: open the app's store listing, open MainActivity
 * with an extra that asks for the call-setting tab, or close. The ad view is shown only once an ad
 * loads and is removed from the layout if loading fails. The ad is paused, resumed and destroyed
 * with the activity.
 */
package com.raldero.apps.lib.talkingplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.raldero.apps.lib.talkingplus.R;
import com.raldero.apps.lib.talkingplus.util.Constants;
import com.raldero.apps.lib.talkingplus.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class CallerIDAdActivity extends Activity

{
    AdView adView = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.callerid_ad_view);

        String unitId = getResources().getString(R.string.admob_unit_id);
        adView = findViewById(R.id.ad_view);
        // The listener is attached before Util.loadAd, so the load result is handled on the first
        // request.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // GONE, unlike INVISIBLE, also frees the space the banner would take.
                adView.setVisibility(View.GONE);
            }
        });

        Util.loadAd(adView, this, unitId );

    }

    public void launchGetApp (View view)
    {
        // ACTION_VIEW with a market: URI asks the system for an app that handles store links.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.raldero.android.talkingplus"));
        startActivity(intent);

    }

    public  void callerIdSetting(View view)
    {
        Intent intent = new Intent(this,MainActivity.class);
        // The extra is stored as boolean true under Constants.DISPLAY_CALL_SETTING_TAB for
        // MainActivity to read.
        intent.putExtra(Constants.DISPLAY_CALL_SETTING_TAB,true);
        startActivity(intent);

    }

    /**
     * The public void method with a single View parameter is the form a layout's android:onClick
     * attribute requires.
     */
    public  void closeAdView (View view)
    {
        finish();
    }

    @Override
    public void onPause()
    {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        finish();
        super.onDestroy();
    }
}
