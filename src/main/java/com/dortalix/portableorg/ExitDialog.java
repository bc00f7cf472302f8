package com.dortalix.portableorg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks whether to leave the app; confirming sends onExit back to its handler, cancelling only
 * closes the dialog.
 */
public class ExitDialog extends Dialog {

    public ExitDialog(Context context, Resources res, String message, final Message onExit) {
        super(context);
        setTitle(res.getString(R.string.app_name));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(20, 20, 20, 20);
        TextView text = new TextView(context);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        LinearLayout buttons = new LinearLayout(context);
        Button exit = new Button(context);
        exit.setText(res.getString(R.string.ok));
        exit.setOnClickListener(view -> {
            dismiss();
            onExit.sendToTarget();
        });
        Button cancel = new Button(context);
        cancel.setText(res.getString(R.string.cancel));
        cancel.setOnClickListener(view -> dismiss());
        buttons.addView(exit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }
}
