/*
 * Hosts the purchase flow: creation shows its layout, asks the BillingManager singleton to start a
 * purchase with this activity and locks portrait; destruction switches to landscape and reports
 * the flow ended.
 */
package com.dortalix.portableorg;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class BillingActivity extends Activity {

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_billing);

        BillingManager.getInstance(this).purchase(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        BillingManager.getInstance(this).onPurchaseFlowEnded();
        super.onDestroy();
    }

}
