package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

/**
 * Adds a tiny GLSurfaceView to the activity to get a GL context; GpuRenderer reads the GPU
 * properties once the surface exists, removes the view and reports to the callback.
 */
class GpuLoader {
    void load(final Activity activity, final DataCollectorTask.AsyncResponse callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GLSurfaceView glSurfaceView = new GLSurfaceView(activity);
                glSurfaceView.setRenderer(new GpuRenderer(activity, glSurfaceView, callback));
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                content.addView(glSurfaceView, new ViewGroup.LayoutParams(1, 1));
            }
        });
    }
}
