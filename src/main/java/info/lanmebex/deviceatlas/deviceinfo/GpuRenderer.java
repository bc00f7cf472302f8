/*
 * A GLSurfaceView renderer used only to capture GPU details once a GL context exists. When the
 * surface is created it reads the properties on the GL thread, then posts to the UI thread to
 * remove the surface view from the content view and hand the result to the callback.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GpuRenderer implements GLSurfaceView.Renderer {
    private GLSurfaceView glSurfaceView;
    private Activity activityContext;
    private DataCollectorTask.AsyncResponse callback;

    protected GpuRenderer (Activity activityContext, GLSurfaceView glSurfaceView, DataCollectorTask.AsyncResponse callback) {
        this.activityContext = activityContext;
        this.glSurfaceView = glSurfaceView;
        this.callback = callback;
    }

    /**
     * No drawing is needed; the surface exists only for the creation callback.
     */
    public void onDrawFrame(GL10 gl) {}

    public void onSurfaceChanged(GL10 gl, int width, int height) {}

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Built here on the GL thread, inside onSurfaceCreated, while the GL context is current.
        final GpuProperties props = new GpuProperties(gl);

        // View removal has to happen on the UI thread, so both the removal and the completion
        // callback are posted there.
        this.activityContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup vg = (ViewGroup) activityContext.findViewById(android.R.id.content);
                vg.removeView(glSurfaceView);
                callback.completed(props);
            }
        });
    }
}
