/*
 * Shows a full-screen promotion for one of two apps, chosen by whether a given package is
 * installed, and opens that app's store page when the image is tapped. onCreate records the
 * display time in the shared static AdHelper.adShownTime. The back key and the close button both
 * set it back to 0, but only the close button also calls adHelper.onAdClosed() before finishing.
 * updateAdImage keeps the picture and storeUrl in step, so it must run before any tap on the
 * image.
 */
package com.dortalix.portableorg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.List;

public class AdsActivity extends Activity {

    /**
     * Points at the most recently created instance; onCreate overwrites it and nothing here clears
     * it.
     */
    static AdsActivity instance;
    ImageView adImage;
    ImageButton closeButton;
    CountDownTimer countdown;

    Resources resources;
    Configuration configuration;
    int orientation = Configuration.ORIENTATION_PORTRAIT;
    boolean ready;
    /**
     * Store page for the image currently shown; null until updateAdImage first runs, which
     * openStore relies on.
     */
    String storeUrl;
    AdHelper adHelper;
    Context appContext;


    /**
     * Walks the whole list of installed applications with a case-insensitive name match; any
     * exception, including one from the package manager, makes it report false, so a failed lookup
     * looks the same as a missing package.
     */
    protected static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Get all installed applications
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);

            for (ApplicationInfo app : packages) {
                if (app.packageName.equalsIgnoreCase(packageName)) {
                    return true; // Package found
                }
            }
        }
        catch(Exception e)
        {

        }
        return false; // Package not found
    }

    public void openStore()
    {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl));
        startActivity(intent);
    }

    public void updateAdImage()
    {
        // Promotes the first package while it is missing, otherwise the second one; image and URL
        // change together so a tap always opens the listing that matches the picture.
        if(!isAppInstalled(appContext,"com.dortalix.audiostudio"))
        {
            adImage.setImageResource(R.drawable.ad_studio1);
            storeUrl = "https://play.google.com/store/apps/details?id=com.dortalix.audiostudio";
        }
        else
        {
            adImage.setImageResource(R.drawable.ad_arranger);
            storeUrl = "https://play.google.com/store/apps/details?id=com.dortalix.arrangerkeyboard";
        }
    }

    public void onBackPressed()
    {
        // Unlike the close button, this path does not call adHelper.onAdClosed().
        AdHelper.adShownTime = 0;
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {

        // Keeps the new orientation and re-applies the image and store URL after the configuration
        // change.
        orientation = newConfig.orientation;
        updateAdImage();
        super.onConfigurationChanged(newConfig);

    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        appContext = getApplicationContext();

        // Wall-clock milliseconds at creation, written to a static field that other code can read
        // while the ad is up.
        AdHelper.adShownTime = System.currentTimeMillis();

        instance = this;

        setContentView(R.layout.activity_ad);
        adHelper = new AdHelper(this, false);

        ready = false;

        adImage = (ImageView)findViewById(R.id.adImageView);

        closeButton = findViewById(R.id.closeAdsButton);

        resources = getResources();
        if(resources != null) {
            configuration = resources.getConfiguration();
            if (configuration != null) {
                orientation = configuration.orientation;
            }
        }

        adImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openStore();

            }
        });

        // Must follow the view lookup and the appContext assignment, since it uses both.
        updateAdImage();


        countdown = new CountDownTimer(1000, 500)
        {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
            }
        };

        countdown.start();

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {

                // Order on close: clear the shared timestamp, let the helper react, then finish
                // the activity.
                AdHelper.adShownTime = 0;

                adHelper.onAdClosed();
                AdsActivity.this.finish();
            }
        });

    }


}
