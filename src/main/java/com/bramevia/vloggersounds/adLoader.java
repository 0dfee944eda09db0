/*
 * Loads one interstitial ad per startAd call, through one lazily created shared instance. startAd
 * keeps the progress bar and button and requests the ad; once it loads, the bar hides and the
 * button is enabled, and closing the ad gives the button a glowing download image and saves
 * "download" as the action name in SharedPreps. showAd must follow startAd, because it reads the
 * ad made there, and it shows a network error toast if loading has not finished.
 */
package com.bramevia.vloggersounds;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class adLoader {

    private InterstitialAd mInterstitialAd;
    static adLoader loader;
    /**
     * Static, so every instance uses the context last passed to the constructor.
     */
    static Context context;
    ProgressBar adLoadBar;
    ImageView adButton;

    public adLoader(Context context) {
        adLoader.context = context;
    }

    /**
     * Only the first call builds the instance, so the contexts of later calls are ignored.
     */
    public synchronized static adLoader getInstance(Context context){
        if(loader == null){
            loader = new adLoader(context);
        }
        return loader;
    }

    public void startAd(final ProgressBar loadBar, final ImageView adButton){
        this.adButton = adButton;
        this.adLoadBar = loadBar;
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("")
                .build();

        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                adLoader.this.adLoadBar.setVisibility(View.GONE);
                adLoader.this.adButton.setEnabled(true);
            }

            @Override
            public void onAdClosed() {
                adLoader.this.adButton.setImageDrawable(context.getDrawable(R.drawable.download_glowing));
                SharedPreps.getInstance(context).setActionName("download");
            }
        });
    }

    public void showAd(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        else{
            Toast.makeText(context," Network error",Toast.LENGTH_SHORT).show();
        }
    }

}
