/*
 * Loads and caches the key-face images for a 12-slot key table: drawable resource ids for the
 * white (p…) and black (s…) variants, plus decoded bitmaps. One shared instance is used. It is
 * either built directly or built lazily by the static getters from MainActivity.This's application
 * context the first time any getter runs. The constructor publishes itself as that instance, so a
 * later construction replaces the one the getters return. Eight images per colour are decoded
 * once, and the by-key arrays share those same bitmap objects.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

 class KeyBitmaps {

	 /**
	  * Indexed 0..11: positions 1, 3, 6, 8 and 10 all hold px, and the rest hold p1..p7 in
	  * ascending order, e.g. index 5 holds p4.
	  */
	 int[] whiteResIds;
	 /**
	  * Same layout as whiteResIds, using the s-prefixed drawables.
	  */
	 int[] blackResIds;
	/**
	 * Indices 0..6 hold the decoded p1..p7 and index 7 holds px; 8..11 stay null, so
	 * getWhiteBitmap only yields an image for indices 0..7.
	 */
	Bitmap whiteBitmaps[];
	/**
	 * Same layout as whiteBitmaps, using s1..s7 and sx.
	 */
	Bitmap blackBitmaps[];
	/**
	 * Same 12-slot order as whiteResIds, but filled with references into whiteBitmaps. For
	 * example, slot 5 points at whiteBitmaps[3] (p4), and each of slots 1, 3, 6, 8 and 10 points
	 * at whiteBitmaps[7] (px).
	 */
	Bitmap whiteBitmapsByKey[];
	Bitmap blackBitmapsByKey[];

	private final Context context;
	private final Resources resources;

	/**
	 * Creates the shared instance on first use, so MainActivity.This must already be set by then.
	 * An index outside 0..11 throws ArrayIndexOutOfBoundsException.
	 */
	public static Bitmap getWhiteBitmap(int index) {
		if ( instance == null ) {
			new KeyBitmaps(MainActivity.This.getApplicationContext());
		}
		return instance.whiteBitmaps[index];
	}
	/**
	 * Unlike getWhiteBitmap, every index 0..11 has a value here.
	 */
	public static int getWhiteResId(int index) {
		if ( instance == null ) {
			new KeyBitmaps(MainActivity.This.getApplicationContext());
		}
		return instance.whiteResIds[index];
	}
	public static Bitmap getBlackBitmap(int index) {
		if ( instance == null ) {
			new KeyBitmaps(MainActivity.This.getApplicationContext());
		}
		return instance.blackBitmaps[index];
	}
	public static int getBlackResId(int index) {
		if ( instance == null ) {
			new KeyBitmaps(MainActivity.This.getApplicationContext());
		}
		return instance.blackResIds[index];
	}

	public KeyBitmaps(Context context) {
		this.context = context;
		resources = context.getResources();
		// Assigned before the arrays are filled; this assignment is what makes the getters' null
		// check stop creating further instances.
		KeyBitmaps.instance = this;

		whiteBitmaps = new Bitmap[ 12 ];
		blackBitmaps = new Bitmap[ 12 ];
		whiteBitmapsByKey = new Bitmap[ 12 ];
		blackBitmapsByKey = new Bitmap[ 12 ];
		whiteResIds = new int[ 12 ];
		blackResIds = new int[ 12 ];

		whiteResIds[0] = R.drawable.p1;
		whiteResIds[1] = R.drawable.px;
		whiteResIds[2] = R.drawable.p2;
		whiteResIds[3] = R.drawable.px;
		whiteResIds[4] = R.drawable.p3;
		whiteResIds[5] = R.drawable.p4;
		whiteResIds[6] = R.drawable.px;
		whiteResIds[7] = R.drawable.p5;
		whiteResIds[8] = R.drawable.px;
		whiteResIds[9] = R.drawable.p6;
		whiteResIds[10] = R.drawable.px;
		whiteResIds[11] = R.drawable.p7;

		blackResIds[0]  = R.drawable.s1;
		blackResIds[1]  = R.drawable.sx;
		blackResIds[2]  = R.drawable.s2;
		blackResIds[3]  = R.drawable.sx;
		blackResIds[4]  = R.drawable.s3;
		blackResIds[5]  = R.drawable.s4;
		blackResIds[6]  = R.drawable.sx;
		blackResIds[7]  = R.drawable.s5;
		blackResIds[8]  = R.drawable.sx;
		blackResIds[9]  = R.drawable.s6;
		blackResIds[10] = R.drawable.sx;
		blackResIds[11] = R.drawable.s7;

		// Decoding happens on the calling thread, and these sixteen calls are the only decodes the
		// class does.
		whiteBitmaps[0]  = BitmapFactory.decodeResource(resources, R.drawable.p1);
		blackBitmaps[0]  = BitmapFactory.decodeResource(resources, R.drawable.s1);
		whiteBitmaps[1]  = BitmapFactory.decodeResource(resources, R.drawable.p2);
		blackBitmaps[1]  = BitmapFactory.decodeResource(resources, R.drawable.s2);
		whiteBitmaps[2]  = BitmapFactory.decodeResource(resources, R.drawable.p3);
		blackBitmaps[2]  = BitmapFactory.decodeResource(resources, R.drawable.s3);
		whiteBitmaps[3]  = BitmapFactory.decodeResource(resources, R.drawable.p4);
		blackBitmaps[3]  = BitmapFactory.decodeResource(resources, R.drawable.s4);
		whiteBitmaps[4]  = BitmapFactory.decodeResource(resources, R.drawable.p5);
		blackBitmaps[4]  = BitmapFactory.decodeResource(resources, R.drawable.s5);
		whiteBitmaps[5]  = BitmapFactory.decodeResource(resources, R.drawable.p6);
		blackBitmaps[5]  = BitmapFactory.decodeResource(resources, R.drawable.s6);
		whiteBitmaps[6]  = BitmapFactory.decodeResource(resources, R.drawable.p7);
		blackBitmaps[6]  = BitmapFactory.decodeResource(resources, R.drawable.s7);
		whiteBitmaps[7]  = BitmapFactory.decodeResource(resources, R.drawable.px);
		blackBitmaps[7]  = BitmapFactory.decodeResource(resources, R.drawable.sx);
		// The by-key arrays map each of the 12 positions to the same p/s image the resource-id
		// arrays name, reusing the bitmaps decoded above.
		whiteBitmapsByKey[0] = whiteBitmaps[0];
		blackBitmapsByKey[0] = blackBitmaps[0];
		whiteBitmapsByKey[1] = whiteBitmaps[7];
		blackBitmapsByKey[1] = blackBitmaps[7];
		whiteBitmapsByKey[2] = whiteBitmaps[1];
		blackBitmapsByKey[2] = blackBitmaps[1];
		whiteBitmapsByKey[3] = whiteBitmaps[7];
		blackBitmapsByKey[3] = blackBitmaps[7];
		whiteBitmapsByKey[4] = whiteBitmaps[2];
		blackBitmapsByKey[4] = blackBitmaps[2];
		whiteBitmapsByKey[5] = whiteBitmaps[3];
		blackBitmapsByKey[5] = blackBitmaps[3];
		whiteBitmapsByKey[6] = whiteBitmaps[7];
		blackBitmapsByKey[6] = blackBitmaps[7];
		whiteBitmapsByKey[7] = whiteBitmaps[4];
		blackBitmapsByKey[7] = blackBitmaps[4];
		whiteBitmapsByKey[8] = whiteBitmaps[7];
		blackBitmapsByKey[8] = blackBitmaps[7];
		whiteBitmapsByKey[9] = whiteBitmaps[5];
		blackBitmapsByKey[9] = blackBitmaps[5];
		whiteBitmapsByKey[10] = whiteBitmaps[7];
		blackBitmapsByKey[10] = blackBitmaps[7];
		whiteBitmapsByKey[11] = whiteBitmaps[6];
		blackBitmapsByKey[11] = blackBitmaps[6];
	}

	public static KeyBitmaps instance;
}
