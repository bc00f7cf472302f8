/*
 * Stacks the settings panels vertically in one black view: a privacy settings button, a
 * notification toggle banner, a privacy policy link and a site link, each held in the panels array
 * and added as a child in that order. onLayout gives each panel one equal slice of the height and
 * publishes the slice size through BaseLayout.defaultSize.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;

public class ViewSettings extends ViewGroup {
    Context context;
    LinkButtonBar privacyPolicyButton;
    LinkButtonBar siteButton;
    LinkButtonBar extraButton;
    LinkButtonBar privacyButton;
    NotificationBanner notificationBanner;
    ViewGroup[] panels;
    Handler handler;

    public ViewSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    void initViews(Context context){
        // The array length sets how many slices onLayout divides the height into.
        panels = new ViewGroup[4];
        privacyButton = new LinkButtonBar(context);
        notificationBanner = new NotificationBanner(context);
        privacyPolicyButton = new LinkButtonBar(context);
        extraButton = new LinkButtonBar(context);
        siteButton = new LinkButtonBar(context);
        panels[0] = privacyButton;
        panels[1] = notificationBanner;
        panels[2] = privacyPolicyButton;
        panels[3] = siteButton;

        privacyButton.setLabel("PRIVACY SETTINGS");
        setBackgroundColor(Color.BLACK);
        extraButton.setTargetClass(AdsActivity.class);
        privacyPolicyButton.setLabel("PRIVACY POLICY");
        handler = new Handler(Looper.getMainLooper());

        notificationBanner.bindStatus("LOCATION_NOTIFICATION_ENABLED", true);

        notificationBanner.setMessage(context.getString(R.string.notification_request));
        siteButton.setLabel(context.getString(R.string.info_button_label));
        extraButton.setLabel(context.getString(R.string.extra_button_label));

        // Forces landscape on both the settings activity and the main activity before showing the
        // consent notice, and shows nothing when no ConsentManager2 instance exists.
        privacyButton.setClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SettingsActivity.g.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        if (ConsentManager2.getInstance() != null)
                            ConsentManager2.getInstance().showNotice();
                    }
                }
        );
        notificationBanner.setToggleListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference key matches the one passed to bindStatus above. apply saves
                // asynchronously, so the new value is visible in memory at once but reaches disk
                // later.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ViewSettings.this.context);
                SharedPreferences.Editor editor = prefs.edit();

                // The cast requires the banner to pass its ToggleButton as the clicked view.
                ToggleButton button = (ToggleButton)view;

                if (button.isChecked()){
                    editor.putBoolean("LOCATION_NOTIFICATION_ENABLED", true);
                    editor.apply();
                }else{
                    editor.putBoolean("LOCATION_NOTIFICATION_ENABLED", false);
                    editor.apply();
                }
            }
        });
        siteButton.setUrl(ConsentManager2.siteUrl);
        privacyPolicyButton.setUrl(ConsentManager2.termsUrl);

        siteButton.setIconResource(R.drawable.site_icon);
        extraButton.setIconResource(R.drawable.maestro);
        extraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        for (ViewGroup panel: panels){
            addView(panel);
        }
    }

    @Override
    protected void onLayout(
            boolean changed,
            int left,
            int top,
            int right,
            int bottom
    ) {
        if (!changed) return;
        int pad = 0;
        int panelCount = panels.length;
        // The height is split into panelCount + 1 equal rows, leaving the last row empty: height
        // 1000 with four panels gives 200-pixel rows filling 0 to 800. The value is stored in the
        // static BaseLayout.defaultSize, so it changes for every reader of that field.
        BaseLayout.defaultSize = (bottom - top) / (panelCount + 1);
        for (int i = 0; i < panelCount; i++){
            panels[i].layout(left, pad + i * BaseLayout.defaultSize + top, right , pad + (i + 1) * BaseLayout.defaultSize + top);
        }

    }
}
