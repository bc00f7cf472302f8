/*
 * Holds the SDK configuration that Gson reads from a server response and exposes it through the
 * SdkConfig interface. Each JSON section maps to a nested response object that is created with its
 * defaults when this object is built, so a section missing from the JSON leaves that object and
 * its defaults in place. Most getters return the nested object itself, typed as its settings
 * interface. The "mobility" section is the exception: it groups two objects, and each one is
 * exposed through its own getter. No getter copies or converts anything, so every caller shares
 * the instances Gson filled.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response;

import com.zalrobex.sdk.core.repository.server.datasource.api.response.config.AlarmSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.config.DataInfoSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.config.FirehoseSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.config.MobilitySettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.config.ProfileLocationSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.config.RemoteSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.config.TemporalIdSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.config.ThroughputSamplingSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.config.TriggerSettingsResponse;
import com.zalrobex.sdk.core.repository.server.datasource.api.response.config.WifiProviderSettingsResponse;
import com.zalrobex.weplansdk.AlarmSettings;
import com.zalrobex.weplansdk.DataInfoSettings;
import com.zalrobex.weplansdk.FirehoseSettings;
import com.zalrobex.weplansdk.MobilityIntervalSettings;
import com.zalrobex.weplansdk.ProfileSettings;
import com.zalrobex.weplansdk.RemoteSettings;
import com.zalrobex.weplansdk.SdkConfig;
import com.zalrobex.weplansdk.SensorListWindowSettings;
import com.zalrobex.weplansdk.TemporalIdSettings;
import com.zalrobex.weplansdk.ThroughputSamplingSettings;
import com.zalrobex.weplansdk.TriggerSettings;
import com.zalrobex.weplansdk.WifiProviderSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Gson builds an instance through the implicit no-argument constructor, which runs the field
 * initializers. It then writes, by reflection, each field whose key appears in the JSON. The
 * fields are final, but they can still change during parsing.
 */
public final class SdkConfigResponse implements SdkConfig {

   @SerializedName("firehose")
   @Expose
   @NotNull
   private final FirehoseSettingsResponse firehose = new FirehoseSettingsResponse();

   @SerializedName("profileMobilityLocation")
   @Expose
   @NotNull
   private final ProfileLocationSettingsResponse profileMobilityLocation = new ProfileLocationSettingsResponse();

   @SerializedName("trigger")
   @Expose
   @NotNull
   private final TriggerSettingsResponse trigger = new TriggerSettingsResponse();

   @SerializedName("settings")
   @Expose
   @NotNull
   private final RemoteSettingsResponse settings = new RemoteSettingsResponse();

   @SerializedName("wifiProvider")
   @Expose
   @NotNull
   private final WifiProviderSettingsResponse wifiProvider = new WifiProviderSettingsResponse();

   @SerializedName("alarm")
   @Expose
   @NotNull
   private final AlarmSettingsResponse alarmSettingsResponse = new AlarmSettingsResponse();

   /**
    * The "mobility" object is not a setting on its own in SdkConfig. It only holds the "sensor"
    * and "interval" sub-sections, which the two mobility getters below unwrap.
    */
   @SerializedName("mobility")
   @Expose
   @NotNull
   private final MobilitySettingsResponse mobilityResponse = new MobilitySettingsResponse();

   @SerializedName("throughputSampling")
   @Expose
   @NotNull
   private final ThroughputSamplingSettingsResponse throughputSamplingResponse = new ThroughputSamplingSettingsResponse();

   @SerializedName("data")
   @Expose
   @NotNull
   private final DataInfoSettingsResponse dataInfoSettingsResponse = new DataInfoSettingsResponse();

   @SerializedName("temporalId")
   @Expose
   @NotNull
   private final TemporalIdSettingsResponse temporalIdResponse = new TemporalIdSettingsResponse();

   @NotNull
   @Override
   public AlarmSettings getAlarmSettings() {
      return alarmSettingsResponse;
   }

   @NotNull
   @Override
   public DataInfoSettings getDataInfoSettings() {
      return dataInfoSettingsResponse;
   }

   @NotNull
   @Override
   public FirehoseSettings getFirehoseSettings() {
      return firehose;
   }

   @NotNull
   @Override
   public MobilityIntervalSettings getMobilityIntervalSettings() {
      // Returns the "interval" sub-object of the "mobility" section. If the JSON has no "mobility"
      // key, this returns the defaults of the MobilityIntervalSettingsResponse built with this
      // object.
      return mobilityResponse.getMobilityIntervalSettings();
   }

   @NotNull
   @Override
   public ProfileSettings.MobilityLocation getProfileMobilityLocationSettings() {
      return profileMobilityLocation;
   }

   @NotNull
   @Override
   public RemoteSettings getRemoteSettings() {
      return settings;
   }

   @NotNull
   @Override
   public SensorListWindowSettings getSensorListWindowSettings() {
      // Returns the "sensor" sub-object of the same section. Both mobility getters therefore
      // reflect one JSON "mobility" object.
      return mobilityResponse.getSensorListWindowSettings();
   }

   @NotNull
   @Override
   public TemporalIdSettings getTemporalIdSettings() {
      return temporalIdResponse;
   }

   @NotNull
   @Override
   public ThroughputSamplingSettings getThroughputSamplingSettings() {
      return throughputSamplingResponse;
   }

   @NotNull
   @Override
   public TriggerSettings getTrigger() {
      return trigger;
   }

   @NotNull
   @Override
   public WifiProviderSettings getWifiProviderSettings() {
      return wifiProvider;
   }
}
