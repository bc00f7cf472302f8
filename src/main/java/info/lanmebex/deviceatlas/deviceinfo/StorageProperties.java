package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class StorageProperties {
    private static final String
            INTERNAL = "internal",
            EXTERNAL = "external",
            TOTAL_MB = "totalMb",
            AVAILABLE_MB = "availableMb",
            STATE = "state",
            REMOVABLE = "removable",
            EMULATED = "emulated";

    /**
     * Size and free space of the data partition and of the app's external storage, in megabytes.
     * A volume that can't be read is reported to the master collector as an error and left out.
     */
    public static JSONObject getProperties (Context context, DataCollector master)
    throws JSONException {
        JSONObject props = new JSONObject();

        JSONObject internal = volume(Environment.getDataDirectory(), master);
        if (internal != null) {
            props.put(INTERNAL, internal);
        }

        File externalDir = context.getExternalFilesDir(null);
        JSONObject external = externalDir == null ? new JSONObject() : volume(externalDir, master);
        if (external != null) {
            external.put(STATE, Environment.getExternalStorageState());
            external.put(REMOVABLE, Environment.isExternalStorageRemovable());
            external.put(EMULATED, Environment.isExternalStorageEmulated());
            props.put(EXTERNAL, external);
        }
        return props;
    }

    private static JSONObject volume (File path, DataCollector master)
    throws JSONException {
        try {
            StatFs statFs = new StatFs(path.getPath());
            JSONObject volume = new JSONObject();
            volume.put(TOTAL_MB, ConversionUtil.bytesToMegabytes(statFs.getTotalBytes()));
            volume.put(AVAILABLE_MB, ConversionUtil.bytesToMegabytes(statFs.getAvailableBytes()));
            return volume;
        } catch (IllegalArgumentException e) {
            master.prepareExceptionAndAddError(e);
            return null;
        }
    }
}
