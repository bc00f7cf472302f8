/*
 * Playback status bar showing an elapsed counter, position and duration times, the file name, a
 * seek bar, a loop toggle and, without a valid license, a stop button. Times arrive from playback
 * updates and ticks, are turned into mm:ss text, and are applied through a main-looper handler so
 * callers may run on other threads. Touching the seek bar reports the touch as a fraction of its
 * width to MainActivity.seek.
 */
package com.dortalix.portableorg;

import android.annotation.SuppressLint;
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

import java.io.File;

public class PlayerBar extends ViewGroup
{
	TextView elapsedText;
	TextView positionText;
	TextView durationText;
	TextView fileNameText;
	ProgressBar seekBar;
	ImageButton loopButton;
	ImageButton actionButton;
	String minutesText;
	int minutesPart;

	String secondsText;
	int secondsPart;
	/**
	 * Last seconds value written by setTimeText, shared by all three time labels.
	 */
	int displayedSeconds;

	/**
	 * Counts tick calls; two ticks make one elapsed second.
	 */
	int tickCount;
	Handler uiHandler;

	public PlayerBar(Context context)
	{
		super(context);

		elapsedText = new TextView(context);
		positionText = new TextView(context);
		durationText = new TextView(context);
		fileNameText = new TextView(context);
		loopButton = new ImageButton(context);
		actionButton = new ImageButton(context);
		actionButton.setPadding(0, 0, 0, 0);
		loopButton.setImageResource(R.drawable.cc_infinity);
		elapsedText.setTextSize(10);
		positionText.setGravity(Gravity.LEFT);
		durationText.setGravity(Gravity.RIGHT);
		fileNameText.setGravity(Gravity.CENTER);
		fileNameText.setText(context.getString(com.obrazo.sdk.R.string.app_name));
		this.actionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ControlPanel.instance.stopPlayback();
			}
		});
		actionButton.setImageResource(R.drawable.ic_stop_48px);
		actionButton.setScaleType(ImageView.ScaleType.FIT_XY);

		actionButton.setBackgroundResource(2131231118);

		loopButton.setScaleType(ImageView.ScaleType.FIT_XY);
		seekBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		seekBar.setIndeterminate(false);
		seekBar.setMax(100);
		seekBar.setOnTouchListener(new View.OnTouchListener()
		{
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent ev)
			{
				// Normalizes the touch across the bar, giving 0.25 a quarter of the way in; every
				// touch event, moves included, triggers a seek.
				float x = ev.getX(0) / v.getWidth();

				MainActivity.seek(x);

				return false;
			}
		});

		setBackgroundResource(R.drawable.background_gradient);
		addView(elapsedText);
		addView(positionText);
		addView(durationText);
		addView(seekBar);
		addView(fileNameText);
		addView(loopButton);
		// The stop button is added only without a valid license; onLayout checks the same
		// condition before placing it.
		if(! MainActivity.This.isLicenseOK()) {
			addView(actionButton);
		}
		elapsedText.setGravity(Gravity.CENTER);
		uiHandler = new Handler(Looper.getMainLooper());
		updateLoopIcon(false);
	}
	void updateLoopIcon(boolean on) {
		if(on) {
			loopButton.setBackgroundResource(R.drawable.ic_repeat_24dp_dark);
		}else{
			loopButton.setBackgroundResource(R.drawable.ic_repeat_24dp);
		}
	}
	public void tick()
	{
		tickCount++;

		// Integer division, so ticks 2 and 3 both show 00:01.
		int seconds = tickCount / 2;

		setTimeText(elapsedText, seconds);
	}
	public void updatePlayback(final int position, final int duration)
	{
		// Both values are taken as milliseconds and truncated to whole seconds.
		final int positionSeconds = position / 1000;
		final int durationSeconds = duration / 1000;

		setTimeText(positionText, positionSeconds);
		setTimeText(durationText, durationSeconds);

		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// A duration below one millisecond skips the update, so there is no division by
				// zero; 30000 of 120000 ms gives progress 25.
				if (duration >= 1)
				{
					seekBar.setProgress((position * 100) / duration);
				}
			}
		});

		// The click listener is set again on each update; a click flips the activity's loop flag
		// and swaps the icon to match.
		loopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean isenabled = MainActivity.isPlayLoopEnabled();
				MainActivity.enablePlayLoop(! isenabled);
				updateLoopIcon(! isenabled);
			}
		});

	}
	public void setTimeText(final TextView view, final int seconds)
	{
		// The value compared here is shared by all labels, so a call whose seconds equal the last
		// value written for any label is skipped; when position and duration are both 5 s, the
		// duration label keeps its old text.
		if (displayedSeconds != seconds)
		{
			displayedSeconds = seconds;

			uiHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// Each part is padded to two digits: 125 seconds gives 2 and 5, shown as
					// 02:05, while minutes above 99 keep all their digits.
					minutesPart = seconds / 60;
					secondsPart = seconds % 60;

					if (secondsPart > 9)
						secondsText = String.valueOf(secondsPart);
					else
						secondsText = "0" + String.valueOf(secondsPart);

					if (minutesPart > 9)
						minutesText = String.valueOf(minutesPart);
					else
						minutesText = "0" + String.valueOf(minutesPart);

					view.setText(minutesText + ":" + secondsText);
				}
			});
		}
	}
	public void setFileName(final String path)
	{
		final String name = new File(path).getName();

		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{

				fileNameText.setText(name);
			}
		});
	}
	/**
	 * Clears only the counter; resetElapsed also blanks the label.
	 */
	public void resetTicks()
	{
		tickCount = 0;
	}
	public void resetElapsed()
	{
		tickCount = 0;

		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				elapsedText.setText("");
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (changed == false)
			return;

		// With a bar 195 pixels high, h is 180 and frac 30: elapsed text at y 10 to 30, file name
		// 90 to 120, times 120 to 150 and seek bar 150 to 180, while the loop button fills a
		// 60-pixel square at the top right.
		int PAD = 15;
		int w = r - l - PAD;
		int h = b - t - PAD;
		int frac = h / 6;
		int threeFrac = frac * 3;
		int twoFrac = frac * 2;
		int oneFrac = frac ;
		int SEEK_Y = h - oneFrac;

		elapsedText.layout(10, 10, w, frac );

		fileNameText.layout(10, h - threeFrac, w,  h - twoFrac);

		positionText.layout(10, h - twoFrac, 10  + (w / 2), SEEK_Y);
		durationText.layout(10 + (w / 2), h - twoFrac, w, SEEK_Y);
		if(! MainActivity.This.isLicenseOK()) {
			actionButton.layout(10 + threeFrac, 10 + frac,  w - threeFrac,  h- threeFrac );
		}
		loopButton.layout(w-twoFrac, 10,  w, 10 + twoFrac  );
		seekBar.layout(10, SEEK_Y, w, h);
	}
}
