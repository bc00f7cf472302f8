/*
 * Reports screen size, density and DPI as a JSON object by combining three platform sources. The
 * physical size comes from the display mode, the current size and density come from
 * DisplayMetrics, and the real size comes from getRealSize. A value of -1 from the mode switches
 * width and height to the DisplayMetrics values, and the real size is included only when both of
 * its coordinates are known.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

class DisplayProperties {
    private static final String
            TAG = DisplayProperties.class.getName();

    private static final String
            WIDTH_PIXELS = "widthPixels",
            HEIGHT_PIXELS = "heightPixels",
            X_DPI = "xDpi",
            y_DPI = "yDpi",
            CURRENT_WIDTH_PIXELS = "currentWidthPixels",
            CURRENT_HEIGHT_PIXELS = "currentHeightPixels",
            PIXEL_DENSITY = "pixelDensity",
            X_REAL = "xReal",
            Y_REAL = "yReal";


    public static JSONObject getProperties (Context context)
    throws JSONException {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        display.getMetrics(dm);

        int heightPixels, widthPixels, xReal, yReal;

        // The mode's physical resolution is preferred for the reported widthPixels and
        // heightPixels.
        Display.Mode mode = display.getMode();
        heightPixels = mode.getPhysicalHeight();
        widthPixels = mode.getPhysicalWidth();

        Point point = new Point();
        display.getRealSize(point);

        xReal = point.x;
        yReal = point.y;

        // If either dimension is -1, both switch together to DisplayMetrics; for example, a width
        // of -1 gives the current size such as 1080 by 2220, so the pair never mixes sources.
        if (widthPixels == -1 || heightPixels == -1) {
            widthPixels = dm.widthPixels;
            heightPixels = dm.heightPixels;
        }

        JSONObject reporterProperties = new JSONObject();

        reporterProperties.put(WIDTH_PIXELS, widthPixels);
        reporterProperties.put(HEIGHT_PIXELS, heightPixels);
        reporterProperties.put(X_DPI, dm.xdpi);
        reporterProperties.put(y_DPI, dm.ydpi);
        // These always come from DisplayMetrics, so they can differ from the physical size
        // reported above.
        reporterProperties.put(CURRENT_WIDTH_PIXELS, dm.widthPixels);
        reporterProperties.put(CURRENT_HEIGHT_PIXELS, dm.heightPixels);
        reporterProperties.put(PIXEL_DENSITY, dm.density);
        // The real size is written only when both coordinates are known, so its keys are either
        // both present or both absent.
        if (xReal != -1 && yReal != -1) {
            reporterProperties.put(X_REAL, xReal);
            reporterProperties.put(Y_REAL, yReal);
        }

        return reporterProperties;
    }

}
