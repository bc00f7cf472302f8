/*
 * A playback screen that shows the song's file name, the elapsed and total time as mm:ss, a
 * progress bar that seeks when touched, a play button and, outside compact mode, a button that
 * raises the octave. Callers feed it through setTimes and setSongName. Every change to a view is
 * posted to a handler on the main looper, so those calls can come from any thread.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.presage.R;

public class LCDPlaybackPage extends ViewGroup
{
    /**
     * Scratch values, written only inside runnables posted to the main thread by showTime.
     */
    int seconds,minutes, hours;
    TextView titleView, leftLabel, rightLabel, appNameLabel;
    ImageButton actionButton, controlButton;
    Handler handler;
    ProgressBar progressBar;
    /**
     * Holds the value from the latest showTime call for either label, so a call is skipped only
     * when it repeats that value.
     */
    int lastSeconds ;

    String secondsText, minutesText;

    public LCDPlaybackPage(Context context) {
        super(context);

        titleView = new TextView(context);
        leftLabel =  new TextView(context);
        rightLabel =  new TextView(context);
        appNameLabel = new  TextView(context);
        actionButton =  new  ImageButton(context);
        controlButton = new  ImageButton(context);
        controlButton.setPadding(0,0,0,0);

        actionButton.setImageResource(com.dortalix.portableorg.R.drawable.play_circle_outline_blue);
        titleView.setTextSize(10);
        leftLabel.setGravity(Gravity.LEFT);
        rightLabel.setGravity(Gravity.RIGHT);
        appNameLabel.setGravity(Gravity.CENTER);
        appNameLabel.setText(context.getString(R.string.app_name));

        controlButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click raises the octave once.
                ControlPanel.instance.octaveUp();
            }
        });

        controlButton.setImageResource(com.dortalix.portableorg.R.drawable.arrow_forward_black);
        controlButton.setScaleType(ImageView.ScaleType.FIT_XY);
        controlButton.setBackgroundResource(com.dortalix.portableorg.R.drawable.button_tt_light);
        actionButton.setScaleType(ImageView.ScaleType.FIT_XY);

        // A determinate horizontal bar with a maximum of 100, matching the percentage that
        // setTimes computes.
        progressBar =  new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        progressBar.setMax(100);

        progressBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // seek to the touched position as a fraction of the bar width
                float x = motionEvent.getX(0);
                // Example: a touch at x = 150 on a 300-pixel bar seeks to 0.5.
                float pos = x/view.getWidth();

                MainActivity.seek(pos);

                // Not consuming the touch leaves any further handling of the event to the bar.
                return false;
            }
        });

        this.setBackgroundResource(com.dortalix.portableorg.R.drawable.bg);

        addView(titleView);
        addView(leftLabel);
        addView(rightLabel);
        addView(progressBar);
        addView(appNameLabel);
        addView(actionButton);
        // MainActivity.instance must be set before this page is built. onLayout checks the same
        // compact-mode test, so the control button is only laid out when it was added.
        if(!MainActivity.instance.isCompactMode())
            addView(controlButton);

        titleView.setGravity(Gravity.CENTER);
        handler = new Handler(Looper.getMainLooper());
        actionButton.setBackgroundResource(com.dortalix.portableorg.R.drawable.button_tt);
    }

    /**
     * Turns whole seconds into zero-padded mm:ss on the main thread, and skips the post when the
     * value equals the last one shown. Example: 125 gives minutes 2 and seconds 5, shown as
     * "02:05". 6000 gives "100:00", because minutes above 99 print in full.
     */
    public void showTime(final TextView textView,final int finalI) {

        if(lastSeconds == finalI){
            return;
        }

        lastSeconds = finalI;
        handler.post(new Runnable() {
            @Override
            public void run() {
                minutes = finalI / 60;
                seconds = finalI % 60;
                if(seconds > 9)
                    secondsText = String.valueOf(seconds);
                else
                    secondsText = "0" + String.valueOf(seconds);
                if (minutes > 9)
                    minutesText = String.valueOf(minutes);
                else
                    minutesText = "0" + String.valueOf(minutes);

                textView.setText(minutesText + ":" + secondsText);
            }
        });
    }

    /**
     * Times in milliseconds: the position shows on the left, the duration on the right.
     */
    public void setTimes(int duration, int position) {
        // Example: a duration of 200000 and a position of 50000 show "00:50" on the left, "03:20"
        // on the right, and set the progress to 50000*100/200000 = 25.
        showTime(leftLabel, position / 1000);
        showTime(rightLabel, duration / 1000);
        // The guard keeps a zero duration, before a song is loaded, from dividing by zero.
        if (duration >= 1)
            handler.post(() -> progressBar.setProgress((position * 100) / duration));
    }

    public void setSongName(String path) {
        // Only the last path segment is shown, so "/x/song.mp3" shows as "song.mp3".
        handler.post(() -> titleView.setText(new java.io.File(path).getName()));
    }

    @Override
    protected void onLayout(boolean changed, int i, int i1, int i2, int i3) {
        // The margins are taken off the usable width and height once. Every region is then placed
        // in whole sixths of that height.
        int marginLR = 5 + 10;
        int marginTB = 5 + 10;
        int margin = 10;

        // usable size inside the margins
        int w = i2 - i - marginLR;
        int h = i3 - i1 - marginTB;

        int l,r,t,b;

        // Example: h = 300 gives delta 50. The title spans 10 to 50, the action button 10 to 110
        // at the right, the app name 150 to 200, the time labels 200 to 250 and the progress bar
        // 250 to 300.
        int delta = h/6;

        t = margin;
        b = h - 3*delta;
        l = margin;
        r = w;
        appNameLabel.layout(l,b, r,h - 2*delta);

        l = margin;
        r = l + w/2;
        leftLabel.layout(l, h - 2*delta, r, h - delta);
        l = r;
        r = w;
        rightLabel.layout(l, h - 2*delta, r, h - delta);
        if(!MainActivity.instance.isCompactMode())
            controlButton.layout(margin + 3*delta, t + delta, w - 3*delta, b);

        l = margin;
        r = w;

        titleView.layout(l, t, r, delta);
        actionButton.layout(w - 2*delta, t, w, t + 2*delta);
        progressBar.layout(margin, h - delta, w, h);
    }
}
