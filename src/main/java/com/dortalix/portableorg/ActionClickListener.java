package com.dortalix.portableorg;

import android.content.Intent;
import android.view.View;

/**
 * Click action of a ViewAction row, by its index: 0 opens url as a website, 1 starts type as an
 * activity, 2 passes url to openApp.
 */
public class ActionClickListener implements View.OnClickListener {
    private final ViewAction action;

    public ActionClickListener(ViewAction action) {
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        if (action.index == 0) {
            MainActivity.This.openWebsite(action.url);
        } else if (action.index == 1) {
            MainActivity.This.startActivity(new Intent(action.context, action.type));
        } else if (action.index == 2) {
            MainActivity.openApp(action.context, action.url);
        }
    }
}
