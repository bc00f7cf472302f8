package info.lanmebex.deviceatlas.deviceinfo;

import android.os.Build;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

class PrivilegeEscalationProperties {
    private static final String
            TEST_KEYS = "testKeys",
            SU_BINARY = "suBinary",
            SUPERUSER_APK = "superuserApk";

    private static final String SUPERUSER_APK_PATH = "/system/app/Superuser.apk";

    /**
     * Signs of a rooted device: a build signed with test keys, an su binary on the PATH, or a
     * superuser app in the system partition.
     */
    public static JSONObject getProperties ()
    throws JSONException {
        JSONObject props = new JSONObject();
        props.put(TEST_KEYS, Build.TAGS != null && Build.TAGS.contains("test-keys"));
        props.put(SU_BINARY, findOnPath("su"));
        props.put(SUPERUSER_APK, new File(SUPERUSER_APK_PATH).exists());
        return props;
    }

    private static boolean findOnPath (String binary) {
        String path = System.getenv("PATH");
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (new File(dir, binary).exists()) {
                return true;
            }
        }
        return false;
    }
}
