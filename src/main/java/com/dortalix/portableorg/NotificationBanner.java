/*
 * Lays out a banner row with an HTML message on the left, a toggle button on the right third and a
 * one-pixel divider along the bottom. bindStatus chooses which consent state the toggle mirrors. A
 * key equal to LOCATION_NOTIFICATION_ENABLED mirrors ConsentManager2's location notification
 * setting; any other key, null included, mirrors its data SDK setting and also swaps the message
 * text. Clicks go to a listener supplied by the caller.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;

public class NotificationBanner extends ViewGroup {

    Context appContext;
    TextView messageText;
    ToggleButton toggleButton;
    View dividerView;
    SharedPreferences preferences;
    /**
     * Stays null until bindStatus runs; a null key takes the non-location branch.
     */
    String statusKey = null;
    boolean statusFlag = false;
    /**
     * Static, so it is shared by every banner. It sets the message height (minus 20) and the
     * toggle's bottom edge.
     */
    public static int bannerHeight = 150;

    public NotificationBanner(Context context) {
        super(context);
        messageText = new TextView(context);
        toggleButton = new ToggleButton(context);
        dividerView = new View(context);
        setupViews(this.appContext);
    }

    private void refreshState() {
        // This compares by content, so any string with the same text selects the location
        // toggle.
        if ("LOCATION_NOTIFICATION_ENABLED".equals(statusKey)) {
            updateLocationToggle();
        }
        else {
            updateToggleText();
        }
    }

    void setupViews(Context context) {
        // Takes the context from PortableOrgApplication, not from the argument. The update methods
        // need appContext set here before they run.
        appContext = PortableOrgApplication.getAppContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);


        dividerView.setBackgroundColor(Color.GRAY);

        messageText.setTextSize(12);
        messageText.setTextColor(Color.WHITE);
        messageText.setBackgroundColor(Color.BLACK);
        messageText.setHeight(bannerHeight - 20);
        messageText.setGravity(Gravity.CENTER_VERTICAL);

        // Child order is message, toggle, divider.
        addView(messageText);
        addView(toggleButton);
        addView(dividerView);

    }

    public void setMessage(String message) {
        // API 24 and above use the flags overload of Html.fromHtml; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            messageText.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        }
        else {
            messageText.setText(Html.fromHtml(message));
        }
    }

    public void setToggleListener(OnClickListener listener) {
        toggleButton.setOnClickListener(listener);
    }

    public void bindStatus(String key, boolean value) {
        statusKey = key;
        statusFlag = value;
        // Reloads preferences, then refreshes the toggle from ConsentManager2 through
        // refreshState.
        preferences = PreferenceManager.getDefaultSharedPreferences(PortableOrgApplication.getAppContext());
        refreshState();
    }

    void updateToggleText() {
        // Checks the toggle to match the data SDK consent state and shows the matching enabled or
        // disabled message.
        boolean notificationEnable = ConsentManager2.isDataSdkEnabled(appContext);
        toggleButton.setChecked(notificationEnable);

        if (notificationEnable) {
            setMessage(appContext.getString(R.string.notificationsEnabled));
        }
        else {
            setMessage(appContext.getString(R.string.notificationsDisabled));
        }
    }

    void updateLocationToggle() {
        boolean locationEnabled = ConsentManager2.isLocationNotificationEnabled(appContext);
        toggleButton.setChecked(locationEnabled);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Skips layout when the bounds are unchanged.
        if (!changed) return;

        // Example: bounds 0..900 wide and 150 high give a third of 300. The message spans x
        // 10..600 and y 10..140, the toggle x 600..900 and y 10..150, and the divider covers the
        // last row, y 149..150.
        int height = bottom - top;
        int width = (right - left)/3;

        messageText.layout(left + 10, 10, right - width, height - 10);
        toggleButton.layout(right - width, 10, right, bannerHeight);

        dividerView.layout(left, height - 1, right, height);

    }
}
