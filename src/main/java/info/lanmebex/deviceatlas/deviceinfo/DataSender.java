/*
 * Posts collected device data as JSON to one or more endpoints on an AsyncTask background thread
 * and reports progress through an optional callback. handleData is the entry point: it stores the
 * data and executes the task against the configured endpoint. Before each POST, doInBackground
 * checks SharedPreferences for a flag keyed by the endpoint URL plus a fingerprint built from
 * selected data values, and it sets that flag only after a 2xx response. Because of this,
 * identical data goes to a given endpoint only once, while failed sends are tried again on a later
 * run. Authentication and the endpoint must be set before handleData runs.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSender extends AsyncTask<URL, String, Long> implements HandleDataCallback {
    private static final String TAG = DataSender.class.getName();

    private Context context;
    /**
     * Preference key prefix; the full key is prefix, then endpoint URL, then the fingerprint from
     * generateHashFromData.
     */
    public static final String URLS_SENT_TO = "URLS_SENT_TO_";
    public static final String PREFS_NAME = "DC_SETTINGS";

    /**
     * Dot-separated paths into the data whose string values make up the fingerprint, read in this
     * order.
     */
    public static final List<String> hashKeys = Arrays.asList("info.version", "data.build.fingerprint");

    private JSONObject data = null;

    private String authUser = null;
    private String authPassword = null;

    /**
     * Read only by handleData, so setDataCollectorEndpoint has an effect only if it is called
     * before handleData.
     */
    private String dataCollectorEndpoint = "https://collector.example/collector/";

    private DataSenderCallback callback;
    
    public DataSender (Context context) {
        this.context = context;
    }

    public DataSender (Context context, DataSenderCallback callback){
        this.context = context;
        this.callback = callback;
    }

    private boolean dataAlreadySentToUrl (String url) {
        SharedPreferences settings = getSharedPreferencesForDC();
        return settings.getBoolean("URLS_SENT_TO_" + url, false);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    private boolean flagUrlAsDataAlreadySent (String url) {
        SharedPreferences settings = getSharedPreferencesForDC();
        SharedPreferences.Editor preferencesEditor = settings.edit();
        preferencesEditor.putBoolean("URLS_SENT_TO_" + url, true);
        return preferencesEditor.commit();
    }

    /**
     * Walks each path in hashKeys through nested objects and appends the string values it reaches;
     * for example, {"info":{"version":"2"},"data":{"build":{"fingerprint":"abc"}}} gives "2abc",
     * and missing paths add nothing.
     */
    private String generateHashFromData (JSONObject data) {
        String fingerPrint = "";
        try {
            for (String hashKey : DataSender.hashKeys) {
                Object entry = data;
                String[] keys = hashKey.split("\\.");
                for (String key : keys) {
                    if (entry instanceof JSONObject && ((JSONObject) entry).has(key)) {
                        entry = ((JSONObject) entry).get(key);
                    }
                    if (entry instanceof String) {
                        fingerPrint += entry;
                    }
                }
            }
        } catch (JSONException e) {
            // Any JSON read error replaces the whole fingerprint with this fixed marker.
            fingerPrint = "invalid_data_JSON";
        }

        return fingerPrint;
    }

    private SharedPreferences getSharedPreferencesForDC () {
        // Mode 0 is Context.MODE_PRIVATE, so the flags are visible only to this app.
        return this.context.getSharedPreferences(PREFS_NAME, 0);
    }

    @Override
    public void handleData(JSONObject data) {
        try {
            URL urlToUse = new URL(this.dataCollectorEndpoint);
            URL[] urls = {urlToUse};
            this.setData(data);
            this.execute(urls);
        } catch (MalformedURLException e) {
            Log.e(TAG, e.getMessage());
            if (callback != null) {
                callback.statusUpdate(e.getMessage());
            }
        }
    }

    public void setAuthentication (String basicAuthUser, String basicAuthPassword) {
        this.authUser = basicAuthUser;
        this.authPassword = basicAuthPassword;
    }

    public void setData (JSONObject data) {
        this.data = data;
    }

    public void setDataCollectorEndpoint (String endpoint) {
        this.dataCollectorEndpoint = endpoint;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (callback != null) {
            for (String value : values) {
                callback.statusUpdate(value);
            }
        }
    }

    @Override
    protected Long doInBackground(URL... dataCollectorEndpoints) {
        Long totalBytesSent = 0L;

        if (this.data == null) {
            publishProgress("Data to send is null.");
            return totalBytesSent;
        }

        // The fingerprint and the serialized body are computed once and reused for every endpoint.
        String hash = generateHashFromData(this.data), strData = this.data.toString();

        publishProgress("Sending data to: " + dataCollectorEndpoints.length + " URLs");
        for (URL dataCollector : dataCollectorEndpoints) {
            String dataCollectorURLAsString = dataCollector.toString();

            if (dataAlreadySentToUrl(dataCollectorURLAsString+hash)) {
                publishProgress("Skipping as data already sent to url " + dataCollectorURLAsString);
            } else {
                publishProgress("POST " + dataCollectorURLAsString);

                OutputStream output = null;
                HttpURLConnection conn = null;

                try {
                    if (this.authUser != null && this.authPassword != null) {
                        // Installs a process-wide default Authenticator, which HttpURLConnection
                        // consults only when a server asks for credentials.
                        Authenticator.setDefault(new Authenticator() {
                            protected PasswordAuthentication getPasswordAuthentication() {
                                return new PasswordAuthentication(authUser, authPassword.toCharArray());
                            }
                        });
                    }

                    // Encoded as UTF-8 so the byte count below is the real body size, not a
                    // character count.
                    byte[] outputBytes = strData.getBytes("UTF-8");
                    conn = (HttpURLConnection) dataCollector.openConnection();

                    // HTTPS connections use the custom socket factory; a failure to build it lands
                    // in the DataSenderSSLSocketFactoryException branch.
                    if (conn instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) conn).setSSLSocketFactory(DataSenderSSLSocketFactory.getSocketFactoryInstance());
                    }

                    conn.setDoOutput(true);

                    conn.setRequestProperty("Content-Type", "application/json");
                    output = conn.getOutputStream();
                    output.write(outputBytes);

                    // Counted as soon as the body is written, whatever response code follows.
                    totalBytesSent += outputBytes.length;
                    output.close(); // indicates end of request
                    // Sends the request and waits for the status line.
                    int responseCode = conn.getResponseCode();
                    // Only codes 200–299 set the sent flag; for example, 204 marks the endpoint
                    // done, while 500 leaves it unflagged so a later run sends again.
                    if (responseCode / 100 == 2) {
                        flagUrlAsDataAlreadySent(dataCollectorURLAsString + hash);
                    }
                    publishProgress(outputBytes.length + " bytes sent");
                    publishProgress("HTTP response code: " + responseCode);
                } catch (IOException e) {
                    publishProgress("Could not send data: " + e.getMessage());
                    Log.e(TAG, "Could not send data : " + e.getMessage());
                } catch (DataSenderSSLSocketFactoryException ex){
                    publishProgress("Could not send data https connection issue");
                    Log.e(TAG, "Could not send data https connection issue");
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    } catch (IOException e) {
                        // swallow errors from closing up.
                    }
                }
            }
        }

        return totalBytesSent;
    }

    protected void onPostExecute(Long result) {
        // Runs on the UI thread once the background work finishes, whether or not any send
        // succeeded.
        if (callback != null) {
            callback.taskComplete();
        }
    }
}
