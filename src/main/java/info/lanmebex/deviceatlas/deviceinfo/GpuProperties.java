package info.lanmebex.deviceatlas.deviceinfo;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GL strings of the GPU. Must be built on the GL thread, where the GL context is current.
 */
class GpuProperties extends Properties {
    private final String vendor, renderer, version, extensions;

    GpuProperties(GL10 gl) {
        vendor = gl.glGetString(GL10.GL_VENDOR);
        renderer = gl.glGetString(GL10.GL_RENDERER);
        version = gl.glGetString(GL10.GL_VERSION);
        extensions = gl.glGetString(GL10.GL_EXTENSIONS);
    }

    @Override
    JSONObject getProperties() throws JSONException {
        JSONObject props = new JSONObject();
        props.put("glVendor", vendor);
        props.put("glRenderer", renderer);
        props.put("glVersion", version);
        props.put("glExtensions", extensions);
        return props;
    }
}
