package info.lanmebex.deviceatlas.deviceinfo;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;

import org.json.JSONException;
import org.json.JSONObject;

class AudioProperties {
    private static final String
            NATIVE_OUTPUT_SAMPLE_RATE = "nativeOutputSampleRate",
            MIN_OUTPUT_BUFFER_BYTES = "minOutputBufferBytes",
            MIN_INPUT_BUFFER_BYTES = "minInputBufferBytes";

    private static final int SAMPLE_RATE = 44100;

    /**
     * The output's native sample rate and the smallest buffers for 44.1 kHz 16-bit audio
     * (stereo out, mono in); a negative size means that format is not supported.
     */
    public static JSONObject getProperties ()
    throws JSONException {
        JSONObject props = new JSONObject();
        props.put(NATIVE_OUTPUT_SAMPLE_RATE, AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC));
        props.put(MIN_OUTPUT_BUFFER_BYTES, AudioTrack.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT));
        props.put(MIN_INPUT_BUFFER_BYTES, AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
        return props;
    }
}
