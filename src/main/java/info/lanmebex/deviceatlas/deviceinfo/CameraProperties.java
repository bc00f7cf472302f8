package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;
import android.util.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CameraProperties {
    private static final String TAG = CameraProperties.class.getName();

    private static final String
            CAMERAS = "cameras",
            ID = "id",
            LENS_FACING = "lensFacing",
            PIXEL_ARRAY_WIDTH = "pixelArrayWidth",
            PIXEL_ARRAY_HEIGHT = "pixelArrayHeight",
            FLASH_AVAILABLE = "flashAvailable",
            HARDWARE_LEVEL = "hardwareLevel";

    /**
     * One entry per camera that CameraManager lists: facing, sensor size, flash and support level.
     */
    public static JSONObject getProperties (Context context)
    throws JSONException {
        JSONObject props = new JSONObject();
        JSONArray cameras = new JSONArray();
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager != null) {
            try {
                for (String id : cameraManager.getCameraIdList()) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                    JSONObject camera = new JSONObject();
                    camera.put(ID, id);
                    camera.put(LENS_FACING, characteristics.get(CameraCharacteristics.LENS_FACING));
                    Size pixelArray = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                    if (pixelArray != null) {
                        camera.put(PIXEL_ARRAY_WIDTH, pixelArray.getWidth());
                        camera.put(PIXEL_ARRAY_HEIGHT, pixelArray.getHeight());
                    }
                    camera.put(FLASH_AVAILABLE, characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
                    camera.put(HARDWARE_LEVEL, characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
                    cameras.put(camera);
                }
            } catch (CameraAccessException e) {
                Log.d(TAG, e.toString());
            }
        }
        props.put(CAMERAS, cameras);
        return props;
    }
}
