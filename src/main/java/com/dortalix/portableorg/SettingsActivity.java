package com.dortalix.portableorg;

import android.app.Activity;
import android.os.Bundle;

/**
 * The settings screen; its layout holds a ViewSettings.
 */
public class SettingsActivity extends Activity {
    /**
     * The running settings screen.
     */
    static Activity g;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        g = this;
        setContentView(R.layout.activity_settings);
    }
}
