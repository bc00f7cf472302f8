/*
 * Builds a grid of eighteen image buttons in three rows of six over a gradient background, each
 * tagged with its position from 1 to 18. One shared touch listener tints a button on press and
 * clears the tint on release. On press it routes by tag: tags up to 8 and tag 10 select an
 * instrument panel, while the others play the current key, share the last recording, open social
 * or store pages, or start the settings screen. The named button fields alias entries of the
 * buttons array, which onLayout places by index.
 */
package com.dortalix.portableorg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ButtonPanel extends ViewGroup
{
	/**
	 * Holds the eighteen buttons in tag order; tags and grid positions both come from the index in
	 * this array.
	 */
	ImageButton[] buttons;
	Context context;
	ImageButton firstButton;
	ImageButton secondButton;
	ImageButton thirdButton;
	ImageButton fourthButton;
	ImageButton fifthButton;
	ImageButton sixthButton;
	ImageButton seventhButton;
	ImageButton eighthButton;
	ImageButton ninthButton;
	ImageButton tenthButton;
	ImageButton eleventhButton;
	ImageButton twelfthButton;
	ImageButton thirteenthButton;
	ImageButton fourteenthButton;
	ImageButton fifteenthButton;
	ImageButton sixteenthButton;
	ImageButton seventeenthButton;
	ImageButton eighteenthButton;

	public ButtonPanel(Context context)
	{
		super(context);

		this.context = context;

		buttons = new ImageButton[18];

		for (int i=0; i<buttons.length; i++)
			buttons[i] = new ImageButton(context);

		// The named fields only alias array slots, so an image set through a named field lands on
		// the same button that onLayout places from the array.
		firstButton      = buttons[0];
		secondButton     = buttons[1];
		thirdButton      = buttons[2];
		fourthButton     = buttons[3];
		fifthButton      = buttons[4];
		sixthButton      = buttons[5];
		seventhButton    = buttons[6];
		eighthButton     = buttons[7];
		ninthButton      = buttons[8];
		tenthButton      = buttons[9];
		eleventhButton    = buttons[10];
		twelfthButton = buttons[11];
		thirteenthButton = buttons[12];
		fourteenthButton = buttons[13];
		fifteenthButton   = buttons[14];
		sixteenthButton      = buttons[15];
		seventeenthButton = buttons[16];
		eighteenthButton  = buttons[17];

		setBackgroundResource(R.drawable.background_gradient);

		for (int i=0; i<buttons.length; i++)
		{
			// tags 1..18 identify the button in the touch listener
			buttons[i].setTag(Integer.valueOf(i + 1));
			buttons[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
			buttons[i].setPadding(0, 0, 0, 0);
			// A fully transparent background leaves only the icon visible, so the pressed look
			// comes from the color filter set in the touch listener.
			buttons[i].setBackgroundColor(Color.argb(0, 0, 0, 0));
			buttons[i].setAlpha(0.80f);
			addView(buttons[i]);
		}

		firstButton.setImageResource(R.drawable.ic_settings_24dp);
		secondButton.setImageResource(R.drawable.ic_settings_voice_24dp);
		thirdButton.setImageResource(2131231771);
		fourthButton.setImageResource(R.drawable.ic_volume_up_24dp);
		fifthButton.setImageResource(R.drawable.ic_share_24dp);
		sixthButton.setImageResource(R.drawable.facebook_square);
		seventhButton.setImageResource(R.drawable.instagram);
		eighthButton.setImageResource(R.drawable.logo);
		ninthButton.setImageResource(R.drawable.play_store_128);
		tenthButton.setImageResource(R.drawable.facebook_share);
		eleventhButton.setImageResource(R.drawable.sdroid128x128);
		twelfthButton.setImageResource(R.drawable.sdcard);
		thirteenthButton.setImageResource(R.drawable.facebook);
		fourteenthButton.setImageResource(R.drawable.saxophone);
		fifteenthButton.setImageResource(R.drawable.youtube);
		sixteenthButton.setImageResource(R.drawable.setting);

		seventeenthButton.setImageResource(R.drawable.settings_32);
		eighteenthButton.setImageResource(R.drawable.recurring_icon);
		
		// All buttons share one listener, which tells them apart only by their Integer tag.
		for (int i=0; i<buttons.length; i++)
			buttons[i].setOnTouchListener(buttonTouchListener);
	}
	View.OnTouchListener buttonTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			ImageButton ib = (ImageButton)v;


			// Only the press starts an action; release just removes the tint, and other actions
			// such as moves change nothing.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				Integer tag = (Integer)v.getTag();

				// A partly opaque dark grey filter darkens the icon while the finger is down.
				ib.setColorFilter(Color.argb(155,50,50,50));

				// Tags 1 to 8 go straight to the instrument panel with the tag as its index and
				// return before the switch; a press on the first button, for example, calls
				// selectPanel(1).
				if ((tag != null) && (tag >= 0) && (tag <= 8))
				{
					InstrumentPanel.instance.selectPanel(tag);
					return false;
				}

				// Tags 9 to 18 are handled here; tag 10 also selects a panel, by the same call as
				// the range above.
				switch (tag)
				{
				case 9:
					ControlPanel.instance.playCurrentKey();
					break;
				case 10:
					InstrumentPanel.instance.selectPanel(tag);
					break;
				case 11:
					// Shares the path last reported by the recorder view, through the activity
					// instance held in MainActivity.This.
					MainActivity.This.shareAudio(RecorderView.instance.getLastPath());
					break;
				case 12:
					MainActivity.onSharePressed(context);
					break;
				case 13:
					openFacebook(context);
					break;
				case 14:
					openYouTube(context);
					break;
				case 15:
					openInstagram(context);
					break;
				case 16:
					MainActivity.onDeveloperWebsitePressed(context);
					break;
				case 17:
					MainActivity.openGooglePlay(context, "com.dortalix.portableorg");
					break;
				// Opens the settings screen and then requests an interstitial ad, each step
				// skipped when no activity instance is held.
				case 18:
					if (MainActivity.This != null)
						MainActivity.This.startActivity(new Intent(MainActivity.This, SettingsActivity.class));
					if (MainActivity.This != null) AdHelper.from(MainActivity.This).showInterstitial();
					break;
				}

			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				// Alpha zero makes the filter fully transparent, which restores the icon's normal
				// colors.
				ib.setColorFilter(Color.argb(0, 185, 185, 185));
			}

			// Returning false leaves the event unconsumed, so the ImageButton's own touch handling
			// still runs.
			return false;
		}
	};
	/**
	 * Tries the Instagram app first by pinning the intent to its package; if no activity handles
	 * that, the catch opens the profile page as a plain view intent with no package set.
	 */
	public static void openInstagram(Context context) {
		Uri uri = Uri.parse("https://instagram.com/_u/examplestudio");
		Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

		likeIng.setPackage("com.instagram.android");

		try {
			context.startActivity(likeIng);
		} catch (ActivityNotFoundException e) {
			String id = "examplestudio";
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://www.instagram.com/"+id+"/")));
		}
	}

	/**
	 * Starts the channel page through MainActivity.This rather than the given context, and drops
	 * any exception, so a failure leaves the screen unchanged.
	 */
	public static void openYouTube(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW) ;
			intent.setData(Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID")) ;
			MainActivity.This.startActivity(intent);
		} catch(Exception e) {}
	}
	/**
	 * Opens the page through the given context; any exception, such as no app able to view the
	 * link, is caught and ignored.
	 */
	public void openFacebook(Context context) {
		try {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("https://www.facebook.com/examplestudio")));
		} catch(Exception e) {}
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Positions are computed only when the bounds change; otherwise the children keep their
		// previous layout.
		if (changed == false)
			return;

		// six buttons per row, rows start below a top margin
		int PAD = 5;
		// For a 610 by 350 panel, A = (610 - 10) / 6 = 100 and B = (350 - 50) / 3 = 100.
		int A = (r - l - (PAD * 2)) / 6;
		int topPAD = 50;
		int B = (b - t - topPAD) / 3;
		int x = PAD;
		int y = 0;

		for (int i=0; i<18; i++)
		{
			// The test holds when i is a multiple of six, so indexes 6 and 12 begin new rows; with
			// B = 100, tags 7 to 12 sit at y 150 to 250.
			if ((i > 0) && (((i / 6) * 6) == i))
			{
				y += B;
				x = PAD;
			}

			ImageButton button = buttons[i];

			// Coordinates are relative to this panel, which is why x and y start from the pad and
			// zero rather than from l and t.
			button.layout(x, topPAD + y, x + A, topPAD + y + B);

			x += A;
		}
	}
}
