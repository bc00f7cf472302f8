/*
 * Runnable that builds one JSON report, posts it with HMAC headers and records the outcome in a
 * SendingDatabase.RowInserter. The report is serialized once to UTF-8 bytes, and those same bytes
 * are used for the request body, the HMAC and the recorded byte count, so all three agree. After
 * the call, a response code, the elapsed time, the current time and a row count of 1 are set on
 * the inserter before save. The shared SendingConfig instance is given the sender's config before
 * the URL is built from it.
 */
package com.raltatia.datacollection.sending;

import com.raltatia.datacollection.RaltaTiaNdcSdk;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.utils.NetworkUtils;
import com.raltatia.sdk.current.common.configurations.Config;
import com.raltatia.sdk.current.common.utils.TrafficStatTagger;

import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class DailyDataSender$1 implements Runnable {
   public final DailyDataSender sender;
   public final SendingDatabase.RowInserter inserter;

   public DailyDataSender$1(DailyDataSender sender, SendingDatabase.RowInserter inserter) {
      this.sender = sender;
      this.inserter = inserter;
   }

   @Override
   public void run() {
      try {
         // buildReport returns whatever it managed to fill in, even when a JSON put fails.
         JSONObject report = (new DatabaseJsonUtils()).buildReport();
         byte[] body = report.toString().getBytes("utf-8");
         report.toString();
         Request.Builder requestBuilder = new Request.Builder();
         Config config = this.sender.config;
         SendingConfig sendingConfig = SendingConfig.InstanceHolder.INSTANCE;
         // The same singleton field is also set by DailySendingConfig, so it must be assigned here
         // before buildUrl runs on it.
         sendingConfig.config = config;
         requestBuilder.h(sendingConfig.buildUrl(this.sender.clientConfig, MeasurementManager.MeasurementClass.DAILY));
         requestBuilder.a("Accept", "*/*");
         requestBuilder.a("X-CLIENT-ID", this.sender.clientConfig.getClientId());
         requestBuilder.method("POST", NetworkUtils.jsonBody(body));
         // The HMAC covers exactly these body bytes, so the body must not be rebuilt or re-encoded
         // after this point.
         String hmac = NetworkUtils.hmacSha256Hex(body, this.sender.clientConfig.getHmacKey());
         requestBuilder.a("X-hmac", hmac);
         requestBuilder.a("X-hmac-version", "2");
         this.inserter.bytes = body.length;

         // Taken just before the call, so the duration below covers the HTTP exchange and closing
         // the response.
         long startTime = System.currentTimeMillis();
         TrafficStatTagger tagger = TrafficStatTagger.SingletonHolder.INSTANCE;
         Thread.currentThread();
         Response response = null;
         if (tagger == null) {
            throw null;
         }
         try {
            // OkHttp's execute blocks this thread until the exchange completes or fails; an
            // IOException leaves response null.
            response = RaltaTiaNdcSdk.getHttpClient().newCall(requestBuilder.b()).execute();
         } catch (IOException e) {
            // a failed request is recorded with response code 0
         } finally {
            TrafficStatTagger untagger = TrafficStatTagger.SingletonHolder.INSTANCE;
            Thread.currentThread();
            if (untagger == null) {
               throw null;
            }
         }
         if (response != null) {
            this.inserter.addResponseCode(response.y());
            response.close();
         } else {
            // A null response means the call failed, and 0 stands in the response code list for
            // that attempt.
            this.inserter.responseCodes.add(Integer.valueOf(0));
         }

         this.inserter.duration = System.currentTimeMillis() - startTime;
         this.inserter.time = System.currentTimeMillis();
         this.inserter.rows = 1L;
         // Reached only on the normal path; if one of the exceptions caught below is thrown, run
         // ends without saving any row.
         this.inserter.save();
         return;
      } catch (UnsupportedEncodingException e) {
         ;
      } catch (NullPointerException e) {
         ;
      } catch (IllegalArgumentException e) {
         ;
      } catch (IllegalStateException e) {
         ;
      }
   }
}
