package info.lanmebex.deviceatlas.deviceinfo;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MediaCodecProperties {
    private static final String
            CODECS = "codecs",
            NAME = "name",
            ENCODER = "encoder",
            TYPES = "types";

    /**
     * One entry per codec that MediaCodecList lists, with the MIME types it handles.
     */
    public static JSONObject getProperties ()
    throws JSONException {
        JSONObject props = new JSONObject();
        JSONArray codecs = new JSONArray();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            JSONObject entry = new JSONObject();
            entry.put(NAME, info.getName());
            entry.put(ENCODER, info.isEncoder());
            entry.put(TYPES, new JSONArray(info.getSupportedTypes()));
            codecs.put(entry);
        }
        props.put(CODECS, codecs);
        return props;
    }
}
