/*
 * A grid page of eighteen image buttons. Each button's tag, 1 through 18, picks what a press does:
 * tags up to 8 and tag 10 switch the LCD to that page, and the others play the current key, share
 * a song or the app, open outside web pages or the store listing, or start the settings screen.
 * The constructor builds, styles and tags the buttons, then attaches one shared touch listener
 * that dispatches on the tag. onLayout places the buttons in three rows of six.
 */
package com.dortalix.portableorg;

import android.app.Activity;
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

public class LCDMenuPage extends ViewGroup {

    /**
     * Kept so the touch listener can start activities and open links with this context.
     */
    Context context;

    /**
     * Named aliases for buttons[0] to buttons[17], used only to give each button its icon.
     */
    ImageButton button1, button2,button3,button4,button5,button6,button7,button8,button9,button10,button11,button12,
            button13,button14,button15,button16,button17,button18;

    /**
     * All eighteen buttons in grid order: index i gets tag i+1 and the i-th cell in onLayout.
     */
    ImageButton buttons[];

    /**
     * First tries the app-specific link by limiting the intent to that app's package. When no
     * activity can take it, ActivityNotFoundException sends the plain web page to whatever handles
     * ACTION_VIEW.
     */
    public static void openInstagram(Context context) {
        try {
            Uri uri = Uri.parse("https://instagram.com/_u/examplestudio");
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

            likeIng.setPackage("com.instagram.android");

            context.startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            // Instagram app is not installed, open the page in a browser
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.instagram.com/examplestudio/")));
        }
    }

    public LCDMenuPage(Context context){
        super(context);
        this.context = context;
        // The array is filled before the aliases are set, because each alias simply points at an
        // array slot.
        buttons = new ImageButton[18];
        for(int i =0; i < buttons.length; i++){
            buttons[i] = new ImageButton(context);
        }
        button1 = buttons[0];
        button2 = buttons[1];
        button3 = buttons[2];
        button4 = buttons[3];
        button5 = buttons[4];
        button6 = buttons[5];
        button7 = buttons[6];
        button8 = buttons[7];
        button9 = buttons[8];
        button10 = buttons[9];
        button11 = buttons[10];
        button12 = buttons[11];
        button13 = buttons[12];
        button14 = buttons[13];
        button15 = buttons[14];
        button16 = buttons[15];
        button17 = buttons[16];
        button18 = buttons[17];

        this.setBackgroundResource(R.drawable.bg);

        for(int i =0; i < buttons.length; i++){
            // Tags start at 1, so button1 gets tag 1 and calls showPage(1), and button18 gets tag
            // 18 and opens settings.
            buttons[i].setTag(i+1);
            buttons[i].setScaleType(ImageView.ScaleType.FIT_CENTER);
            buttons[i].setPadding(0,0,0,0);
            // A fully transparent background and 0.8 alpha let the page background show around and
            // through each icon.
            buttons[i].setBackgroundColor(Color.argb(0, 0, 0, 0));
            buttons[i].setAlpha(0.8f);

            addView(buttons[i]);
        }

        button1.setImageResource(R.drawable.knob);
        button2.setImageResource(R.drawable.metronome);
        button3.setImageResource(R.drawable.keyboard);
        button4.setImageResource(R.drawable.sheeticon);
        button5.setImageResource(R.drawable.librarymusic);
        button6.setImageResource(R.drawable.disco);
        button7.setImageResource(R.drawable.dispeq);
        button8.setImageResource(R.drawable.effect);
        button9.setImageResource(R.drawable.filesinfo);
        button10.setImageResource(R.drawable.brush);
        button11.setImageResource(R.drawable.sharpcolor);
        button12.setImageResource(R.drawable.sharpcolor_switch);
        button13.setImageResource(R.drawable.cellwave);
        button14.setImageResource(R.drawable.gear);



        button15.setImageResource(R.drawable.braille);

        button16.setImageResource(R.drawable.home_outline_black);

        button17.setImageResource(R.drawable.mail);

        button18.setImageResource(R.drawable.gear_blue_black);

        // The listener is attached last, so every button already has its tag when it is first
        // pressed.
        for(int i =0; i < buttons.length; i++) {
            buttons[i].setOnTouchListener(touchListener);
        }
    }

    /**
     * Acts on press, not release. ACTION_DOWN darkens the icon with a grey filter and runs the
     * tag's action at once, and ACTION_UP replaces the filter with a fully transparent one.
     * Returning false leaves the event unconsumed, so the button's own touch handling still runs.
     */
    OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            ImageButton b = (ImageButton) view;
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                Integer val = (Integer) view.getTag();
                b.setColorFilter(Color.argb(155, 50, 50, 50));

                // tags 0..8 open the matching LCD page directly
                if(val != null && val >= 0 && val <= 8){
                    LCDDisplay.instance.showPage(val);
                }else{
                    // Only tags 9 to 18 reach here. Tag 10 goes to showPage just as 1 to 8 do, but
                    // it has its own case.
                    switch (val) {
                        case 9:
                            ControlPanel.instance.playCurrentKey();
                            break;
                        case 10:
                            LCDDisplay.instance.showPage(val);
                            break;
                        case 11:
                            // Shares the last saved song, as the Panel grid's tag 11 does; the path is
                            // null until a song has been saved on the rename page.
                            MainActivity.instance.shareAudio(LCDRenamePage.instance.lastPath);
                            break;
                        case 12:
                            // Tag 12 shares the app itself through MainActivity rather than a
                            // song.
                            MainActivity.onSharePressed(context);
                            break;
                        case 13:
                            try {
                                // Any failure to start the link is caught and ignored, so a press
                                // never throws out of the listener.
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://www.facebook.com/examplestudio")));
                            } catch (Exception e) {
                                // no app can open the link
                            }
                            break;
                        case 14:
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://www.youtube.com/channel/examplestudio"));
                                // This link is started from MainActivity instead of the view's
                                // context.
                                Activity ma = MainActivity.instance;
                                ma.startActivity(intent);
                            } catch (Exception e) {
                                // no app can open the link
                            }
                            break;
                        case 15:
                            openInstagram(context);
                            break;
                        case 16:
                            Activity ma = MainActivity.instance;

                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://www.examplestudio.example")));
                            } catch (Exception e) {
                                // no app can open the link
                            }
                            break;
                        case 17:
                            // Opens the store listing for this app's own package name.
                            MainActivity.openGooglePlay(context, "com.dortalix.portableorg");
                            break;

                        case 18:
                            // Settings opens only when MainActivity exists, because the intent is
                            // built with it as the context.
                            if(MainActivity.instance != null){
                                Intent in = new Intent(MainActivity.instance, SettingsActivity.class);
                                MainActivity.instance.startActivity(in);
                            }
                            break;
                    }
                }
            }else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                b.setColorFilter(Color.argb(0, 185, 185, 185));
            }

            return false;
        }
    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When size and position are unchanged the buttons keep their last bounds.
        if(!changed) return;

        int marginLR = 5;
        int marginTB = 50;

        // Example: a 605 by 350 view gives maxW 595 and maxH 300, so each button is 99 by 100 and
        // the grid starts at (5, 50). Integer division can leave a few pixels unused at the right
        // and bottom.
        int maxW = r - l - marginLR * 2;
        int maxH = b - t - marginTB;

        int buttonWidth = maxW/6;
        int buttonHeight = maxH/3;

        int left = marginLR;
        int top = marginTB;

        for(int i =0; i < buttons.length; i++){
            // start a new row every 6 buttons
            if(i > 0 && (i/6)*6 == i){
                top = top + buttonHeight;
                left = marginLR;
            }
            // Continuing the example, button index 6 lands at (5, 150) and index 17 at (500, 250).
            buttons[i].layout(left, top, left+buttonWidth, top + buttonHeight);
            left = left + buttonWidth;
        }
    }
}
