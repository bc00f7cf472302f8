package com.dortalix.portableorg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The terms-of-service prompt: opens PrivacyActivity, whose accept button records the choice and
 * closes this prompt through MainActivity.dismissPrivacy.
 */
public class TermsDialog extends Dialog {

    public TermsDialog(final Activity activity) {
        super(activity);
        setTitle(activity.getString(R.string.app_name));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(20, 20, 20, 20);
        TextView text = new TextView(activity);
        text.setText("Please read and accept the terms of service.");
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        Button open = new Button(activity);
        open.setText(activity.getString(R.string.ok));
        open.setOnClickListener(view -> activity.startActivity(new Intent(activity, PrivacyActivity.class)));
        layout.addView(open);
        setContentView(layout);
    }
}
