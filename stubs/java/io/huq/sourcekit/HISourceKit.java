// Stand-in for the Huq SourceKit data SDK (io.huq.sourcekit, not in the repo). It keeps whether it
// is recording and sends nothing.
package io.huq.sourcekit;

import android.content.Context;

public final class HISourceKit {
    private static final HISourceKit INSTANCE = new HISourceKit();

    private String apiKey;
    private boolean recording;

    private HISourceKit() {
    }

    public static HISourceKit getInstance() {
        return INSTANCE;
    }

    public synchronized void recordWithAPIKey(String apiKey, Context context) {
        this.apiKey = apiKey;
        recording = true;
    }

    public synchronized void stopRecording() {
        recording = false;
    }

    public synchronized boolean isRecording() {
        return recording;
    }
}
