/*
 * Shows encoding progress as a horizontal bar with a centered status line above it, over a
 * gradient background. updateProgress may be called off the main thread because it posts each
 * change to a main-looper handler.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

public class EncodeProgressView extends ViewGroup
{
	ProgressBar progressBar;
	TextView statusText;
	Handler uiHandler;

	String label = "MP3 Encode... ";
	Context context;

	public EncodeProgressView(final Context context)
	{
		super(context);

		this.context = context;
		uiHandler = new Handler(Looper.getMainLooper());
		progressBar = new ProgressBar(this.context, null, android.R.attr.progressBarStyleHorizontal);
		statusText = new TextView(this.context);

		addView(progressBar);
		addView(statusText);

		statusText.setGravity(Gravity.CENTER);
		statusText.setText("MP3 Encode...");

		setBackgroundResource(R.drawable.background_gradient);
		progressBar.setIndeterminate(false);
	}
	/**
	 * Progress is read as a value out of 100, the bar's default maximum; 42 fills the bar to 42
	 * and sets the text to "MP3 Encode... 42/100".
	 */
	public void updateProgress(final int progress)
	{
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				progressBar.setProgress(progress);
				statusText.setText(label + String.valueOf(progress) + "/100");
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		if (changed == false)
			return;

		// For a 500-pixel-high view the text spans y 100 to 200 and the bar y 200 to 300, each
		// inset 10 pixels from both sides.
		int SEEK_Y = (b - t) * 2 / 5;
		int y = (b - t) * 3 / 5;

		statusText.layout(10, SEEK_Y / 2, r - l - 10, SEEK_Y);
		progressBar.layout(10, SEEK_Y, r - l - 10, y);
	}
}
