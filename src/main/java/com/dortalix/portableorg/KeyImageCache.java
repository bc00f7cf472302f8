package com.dortalix.portableorg;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * KeyBitmaps under the names the LCD keyboard uses: keyImages and pressedKeyImages are the face
 * resource ids, the active and inactive bitmaps the decoded white and black faces.
 */
class KeyImageCache extends KeyBitmaps {
    static KeyImageCache instance;
    int[] keyImages;
    int[] pressedKeyImages;

    KeyImageCache(Context context) {
        super(context);
        instance = this;
        keyImages = whiteResIds;
        pressedKeyImages = blackResIds;
    }

    static Bitmap activeBitmap(int index) {
        return getWhiteBitmap(index);
    }

    static Bitmap inactiveBitmap(int index) {
        return getBlackBitmap(index);
    }
}
