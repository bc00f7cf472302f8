/*
 * Sends a forget-me request off the main thread and hands the outcome to a listener. ForgetMeTask
 * keeps the request values given to its constructor, and doInBackground runs runForget, which
 * passes them to sendForgetRequest. That method builds the JSON body and POST request, executes it
 * through the SDK's shared HTTP client, logs one traffic-statistics row, and returns true or false
 * for onPostExecute to deliver.
 */
package com.raltatia.datacollection.rtbf;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.exceptions.Exceptions;
import com.raltatia.datacollection.exceptions.ExceptionsInterface;
import com.raltatia.datacollection.sending.SendSingleDatabase;
import com.raltatia.datacollection.sending.SendingDatabase;
import com.raltatia.datacollection.utils.NetworkUtils;
import com.raltatia.sdk.current.common.utils.TrafficStatTagger;

import h.c0;
import h.t;
import h.z;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class APIRequest {

  public static class ForgetMeTask extends AsyncTask<Context,Void,Boolean> {
    public String deviceIdTime;
    public String packageName;
    public int appVersionCode;
    public String dcVersionCode;
    /**
     * Held weakly so the task does not keep the listener alive; once it has been collected,
     * onPostExecute drops the result.
     */
    public WeakReference<RTBFListener> listenerRef;
    public String authToken;

    public ForgetMeTask(String deviceIdTime, String packageName,
        int appVersionCode, String dcVersionCode, RTBFListener listener,
        String authToken) {

      this.deviceIdTime = deviceIdTime;
      this.packageName = packageName;
      this.appVersionCode = appVersionCode;
      this.dcVersionCode = dcVersionCode;
      this.listenerRef = new WeakReference<>(listener);
      this.authToken = authToken;
    }

    public Boolean runForget() {

      return sendForgetRequest(deviceIdTime, packageName, appVersionCode,
          dcVersionCode, authToken);
    }

    @Override public Boolean doInBackground(Context... params) {
      return runForget();
    }

    @Override public void onPostExecute(Boolean result) {
      super.onPostExecute(result);

      final RTBFListener listener = listenerRef.get();
      if(listener != null) {

        listener.onResult(result);
      }
    }

    public final boolean sendForgetRequest(String deviceIdTime, String packageName,
        int appVersionCode, String dcVersionCode,
        String authToken) {

      // With no device id or no auth token, nothing is sent and the task reports true.
      if(TextUtils.isEmpty(deviceIdTime) || TextUtils.isEmpty(authToken)) {
        return true;
      }

      c0 httpResponse = null;
      boolean success = false;
      try {

        String requestJson = buildRequestJson(deviceIdTime,
            packageName, appVersionCode, dcVersionCode);
        byte[] requestBodyBytes = requestJson.getBytes();

        // The tag is cleared in the finally block, so it is removed whether execute succeeds or
        // throws.
        TrafficStatTagger.tagNewSocket();
        Exceptions exceptions = Exceptions.get();
        // The key is applied before buildHttpRequest reads the endpoint, client id and secret from
        // this same Exceptions instance.
        exceptions.applyApiKey(authToken);

        // Build URL
        z httpRequest = buildHttpRequest(requestBodyBytes, exceptions);

        // Timing brackets only the execute call: for example, 1000 before and 1250 after logs
        // start time 1000 with a duration of 250 ms.
        long beforeRequestTime = System.currentTimeMillis();

        httpResponse = RaltaTiaNdcSdk.getHttpClient().l(httpRequest).execute();

        long afterRequestTime = System.currentTimeMillis();

        // The statistics row is written before the success check, so it is recorded for any
        // returned response, but not when execute throws.
        enqueueForgetMe(httpResponse.y(), requestBodyBytes.length,
            beforeRequestTime, afterRequestTime - beforeRequestTime);

        if(httpResponse.P()) {
          success = true;
        }

      } catch(IOException | NullPointerException | IllegalStateException
          | IllegalArgumentException | JSONException e) {
        success = false;
      } finally {

        TrafficStatTagger.untagSocket();

        //make sure and close the connection
        if(null != httpResponse) {
          httpResponse.close();
        }
      }

      return success;
    }

    /**
     * Queues a single row in the forget-me table with the IMMEDIATE schedule, carrying the
     * response code, the request body size in bytes, the start time and the elapsed milliseconds.
     */
    public final void enqueueForgetMe(int responseCode,
        int bytes, long time, long duration) {

      SendingDatabase.RowInserter inserter =
          new SendingDatabase.RowInserter();
      inserter.schedule = SendSingleDatabase.SendSchedule.IMMEDIATE;
      inserter.rows = 1;
      inserter.time = time;
      inserter.duration = duration;
      inserter.bytes = bytes;
      inserter.responseCodes.add(responseCode);
      inserter.tableName = "forget-me";
      inserter.save();
    }

    /**
     * Produces a flat JSON object with the keys device_id_time, package_name, app_vrs_code and
     * dc_vrs_code; the app version code goes in as a number.
     */
    public final String buildRequestJson(String deviceIdTime,
        String packageName, int appVersionCode,
        String dcVersionCode)
        throws JSONException {

      JSONObject requestJson = new JSONObject();

      requestJson.put("device_id_time", deviceIdTime);
      requestJson.put("package_name", packageName);
      requestJson.put("app_vrs_code", appVersionCode);
      requestJson.put("dc_vrs_code", dcVersionCode);

      return requestJson.toString();
    }

    /**
     * The URL string comes from a builder seeded with the data endpoint and given "forget-me/";
     * the Accept value, client id, client secret and JSON body are then passed to the request
     * builder with "POST".
     */
    public final z buildHttpRequest(byte[] requestBody,
        ExceptionsInterface exceptions) {

      t dataEndpointUrl = t.n(exceptions.getDataEndpoint());
      t.a httpUrlBuilder = dataEndpointUrl.m();
      httpUrlBuilder.a("forget-me/");
      String forgetMeUrl = httpUrlBuilder.toString();

      z.a httpRequestBuilder = new z.a();
      httpRequestBuilder.h(forgetMeUrl);
      httpRequestBuilder.d("Accept", "*/*");
      httpRequestBuilder.d("X-CLIENT-ID", exceptions.getClientId());
      httpRequestBuilder.d("X-CLIENT-SECRET", exceptions.getClientSecret());
      httpRequestBuilder.f("POST", NetworkUtils.jsonBody(requestBody));

      return httpRequestBuilder.b();
    }
  }
}
