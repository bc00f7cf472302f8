/*
 * Carries video test settings parsed from a JSON response and exposes them through
 * VideoKpiSettings. Every field starts from VideoSettingsDefaults, and Gson overwrites only the
 * keys the response contains. The interface getters clean or convert the raw values on each call:
 * URI and operator lists drop empty strings, and battery statuses stored as integers are turned
 * back into BatteryStatus values. The raw getters return the stored fields unchanged.
 * getCombinedUriList and toJsonString hand this object to VideoSettingsHelper.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi;

import com.zalrobex.weplansdk.BatteryStatus;
import com.zalrobex.weplansdk.VideoKpiSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public final class VideoSettingsResponse implements VideoKpiSettings {
    /**
     * These initializers are method calls, not constants. They run in the implicit no-argument
     * constructor, and their values can be replaced by parsed JSON without being inlined where
     * they are read.
     */
    @SerializedName("mediaUriList2G")
    @Expose
    @NotNull
    private final List<String> rawMediaUriList2G = VideoKpiSettings.VideoSettingsDefaults.INSTANCE.getMediaUriList2G();

    @SerializedName("mediaUriList3G")
    @Expose
    @NotNull
    private final List<String> rawMediaUriList3G = VideoKpiSettings.VideoSettingsDefaults.INSTANCE.getMediaUriList3G();

    @SerializedName("mediaUriList4G")
    @Expose
    @NotNull
    private final List<String> rawMediaUriList4G = VideoKpiSettings.VideoSettingsDefaults.INSTANCE.getMediaUriList4G();

    @SerializedName("mediaUriList5G")
    @Expose
    @NotNull
    private final List<String> rawMediaUriList5G = VideoKpiSettings.VideoSettingsDefaults.INSTANCE.getMediaUriList5G();

    @SerializedName("mediaUriListWifi")
    @Expose
    @NotNull
    private final List<String> rawMediaUriListWifi = VideoKpiSettings.VideoSettingsDefaults.INSTANCE.getMediaUriListWifi();

    @SerializedName("networkOperatorList")
    @Expose
    @NotNull
    private final List<String> rawNetworkOperatorList = VideoKpiSettings.VideoSettingsDefaults.INSTANCE.getNetworkOperatorList();

    @SerializedName("finishOnBufferLoad")
    @Expose
    private final boolean rawFinishOnBufferLoad = VideoKpiSettings.VideoSettingsDefaults.INSTANCE.finishOnBufferLoad();

    /**
     * Stored as integers so the JSON carries plain numbers. The default BatteryStatus list is
     * converted with getValue, the reverse of the fromValue mapping in getBatteryStatusList.
     */
    @SerializedName("batteryStatusList")
    @Expose
    @NotNull
    private final List<Integer> rawBatteryStatusList = CollectionsKt.map(VideoKpiSettings.VideoSettingsDefaults.INSTANCE.getBatteryStatusList(), new Function1<BatteryStatus, Integer>() {
        @Override
        public Integer invoke(BatteryStatus status) {
            return status.getValue();
        }
    });

    @SerializedName("delayTimeMinutes")
    @Expose
    private final int rawDelayTimeMinutes = VideoKpiSettings.VideoSettingsDefaults.INSTANCE.getDelayTimeMinutes();

    @Override
    public boolean finishOnBufferLoad() {
        return rawFinishOnBufferLoad;
    }

    @NotNull
    @Override
    public List<BatteryStatus> getBatteryStatusList() {
        // Builds a new list on every call by mapping each stored number through
        // BatteryStatus.Factory.fromValue. Because the lambda uses intValue, it accepts any Number
        // type that parsing placed in the list.
        return CollectionsKt.map(rawBatteryStatusList, new Function1<Number, BatteryStatus>() {
            @NotNull
            @Override
            public BatteryStatus invoke(@NotNull Number it) {
                return BatteryStatus.Factory.fromValue(it.intValue());
            }
        });
    }

    @NotNull
    public List<String> getCombinedUriList() {
        // VideoSettingsHelper decides how the per-network lists are merged; it is given this
        // object, so it sees the filtered lists returned by the getters below.
        return VideoKpiSettings.VideoSettingsHelper.combineUriList(this);
    }

    @Override
    public int getDelayTimeMinutes() {
        return rawDelayTimeMinutes;
    }

    @NotNull
    @Override
    public List<String> getMediaUriList2G() {
        // Drops empty strings so a blank entry never reaches the caller; for example, ["", "a"]
        // becomes ["a"]. A new list is returned on each call and the raw field is left unchanged.
        return CollectionsKt.filter(rawMediaUriList2G, new Function1<String, Boolean>() {
            @Override
            public Boolean invoke(String str) {
                return str.length() > 0;
            }
        });
    }

    @NotNull
    @Override
    public List<String> getMediaUriList3G() {
        // Same empty-string filter as the 2G list, applied to the 3G URIs.
        return CollectionsKt.filter(rawMediaUriList3G, new Function1<String, Boolean>() {
            @Override
            public Boolean invoke(String str) {
                return str.length() > 0;
            }
        });
    }

    @NotNull
    @Override
    public List<String> getMediaUriList4G() {
        // Same empty-string filter, applied to the 4G URIs.
        return CollectionsKt.filter(rawMediaUriList4G, new Function1<String, Boolean>() {
            @Override
            public Boolean invoke(String str) {
                return str.length() > 0;
            }
        });
    }

    @NotNull
    @Override
    public List<String> getMediaUriList5G() {
        // Same empty-string filter, applied to the 5G URIs.
        return CollectionsKt.filter(rawMediaUriList5G, new Function1<String, Boolean>() {
            @Override
            public Boolean invoke(String str) {
                return str.length() > 0;
            }
        });
    }

    @NotNull
    @Override
    public List<String> getMediaUriListWifi() {
        // Same empty-string filter, applied to the Wi-Fi URIs.
        return CollectionsKt.filter(rawMediaUriListWifi, new Function1<String, Boolean>() {
            @Override
            public Boolean invoke(String str) {
                return str.length() > 0;
            }
        });
    }

    @NotNull
    @Override
    public List<String> getNetworkOperatorList() {
        // Same filter applied to the operator list; a list that holds only empty strings becomes
        // an empty list.
        return CollectionsKt.filter(rawNetworkOperatorList, new Function1<String, Boolean>() {
            @Override
            public Boolean invoke(String str) {
                return str.length() > 0;
            }
        });
    }

    /**
     * Raw getters return the stored fields themselves, unfiltered and unconverted, including any
     * empty strings and the integer battery codes.
     */
    @NotNull
    public final List<Integer> getRawBatteryStatusList() {
        return rawBatteryStatusList;
    }

    public final int getRawDelayTimeMinutes() {
        return rawDelayTimeMinutes;
    }

    public final boolean getRawFinishOnBufferLoad() {
        return rawFinishOnBufferLoad;
    }

    @NotNull
    public final List<String> getRawMediaUriList2G() {
        return rawMediaUriList2G;
    }

    @NotNull
    public final List<String> getRawMediaUriList3G() {
        return rawMediaUriList3G;
    }

    @NotNull
    public final List<String> getRawMediaUriList4G() {
        return rawMediaUriList4G;
    }

    @NotNull
    public final List<String> getRawMediaUriList5G() {
        return rawMediaUriList5G;
    }

    @NotNull
    public final List<String> getRawMediaUriListWifi() {
        return rawMediaUriListWifi;
    }

    @NotNull
    public final List<String> getRawNetworkOperatorList() {
        return rawNetworkOperatorList;
    }

    @NotNull
    @Override
    public String toJsonString() {
        // The JSON text comes from the interface helper, which is given this object.
        return VideoKpiSettings.VideoSettingsHelper.toJson(this);
    }

}
