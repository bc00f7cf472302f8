/*
 * A page with a message and a horizontal progress bar, shown during MP3 encoding. The rename page
 * posts progress values to it through its main-looper handler from a timer thread.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LCDProgressPage extends ViewGroup {
    Context context;
    ProgressBar progressBar;
    TextView messageView;
    Handler handler;
    String message = "MP3 Encode... ";

    public LCDProgressPage(Context context){
        super(context);
        this.context = context;
        // Other classes post to this handler from background threads so that bar updates run on
        // the main thread.
        handler = new Handler(Looper.getMainLooper());
        progressBar =  new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
        messageView = new TextView(this.context);

        addView(progressBar);
        addView(messageView);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText("MP3 Encode...");
        this.setBackgroundResource(R.drawable.bg);

        progressBar.setIndeterminate(false);
    }

    @Override
    protected void onLayout(boolean b, int i, int i1, int i2, int i3) {
        // Laid out only when the bounds change. For h = 500 the message spans 100 to 200 and the
        // bar 200 to 300, inset 10 pixels on each side.
        if(!b) return;
        int h = i3 - i1;
        int h5 = h*2/5;
        int h3 = h*3/5;
        messageView.layout(10, h/5, i2 - i - 10, h5);
        progressBar.layout(10, h5, i2 - i - 10, h3);
    }
}
