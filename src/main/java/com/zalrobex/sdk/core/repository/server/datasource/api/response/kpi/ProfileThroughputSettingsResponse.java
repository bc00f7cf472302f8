/*
 * Holds per-network throughput profiles read from a JSON settings response and exposes them
 * through ProfileThroughputKpiSettings. Gson fills the five nullable profile fields by their JSON
 * keys. Each interface getter and its raw twin return the same object, so a missing key yields
 * null from both. Picking a profile for a live connection goes through get, which hands this
 * object, the connection type and the connection info to ThroughputSettingsHelper.find. The nested
 * ProfileThroughput maps the server's field names onto the ThroughputProfile names and supplies
 * defaults for keys the JSON omits.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi;

import com.zalrobex.weplansdk.ConnectionInfo;
import com.zalrobex.weplansdk.ConnectionType;
import com.zalrobex.weplansdk.ProfileThroughputKpiSettings;
import com.zalrobex.weplansdk.ThroughputProfile;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProfileThroughputSettingsResponse implements ProfileThroughputKpiSettings {

    /**
     * Has no initializer, so it stays null unless the response carries a profile2G object; the
     * same holds for the other four profile fields.
     */
    @SerializedName("profile2G")
    @Expose
    @Nullable
    private ProfileThroughput rawProfile2G;

    @SerializedName("profile3G")
    @Expose
    @Nullable
    private ProfileThroughput rawProfile3G;

    @SerializedName("profile4G")
    @Expose
    @Nullable
    private ProfileThroughput rawProfile4G;

    @SerializedName("profile5G")
    @Expose
    @Nullable
    private ProfileThroughput rawProfile5G;

    @SerializedName("profileWifi")
    @Expose
    @Nullable
    private ProfileThroughput rawProfileWifi;

    @Nullable
    @Override
    public ThroughputProfile get(@NotNull ConnectionType connectionType, @NotNull ConnectionInfo info) {
        // Delegates the lookup to the shared helper and passes this object so the helper can reach
        // the per-network profiles; the annotation allows a null result.
        return ProfileThroughputKpiSettings.ThroughputSettingsHelper.find(this, connectionType, info);
    }

    @Override
    @Nullable
    public ThroughputProfile getProfile2G() {
        return rawProfile2G;
    }

    @Override
    @Nullable
    public ThroughputProfile getProfile3G() {
        return rawProfile3G;
    }

    @Override
    @Nullable
    public ThroughputProfile getProfile4G() {
        return rawProfile4G;
    }

    @Override
    @Nullable
    public ThroughputProfile getProfile5G() {
        return rawProfile5G;
    }

    @Override
    @Nullable
    public ThroughputProfile getProfileWifi() {
        return rawProfileWifi;
    }

    /**
     * Raw getters return the concrete ProfileThroughput type, which gives access to the
     * server-named accessors that the interface getters hide behind ThroughputProfile.
     */
    @Nullable
    public final ProfileThroughput getRawProfile2G() {
        return rawProfile2G;
    }

    @Nullable
    public final ProfileThroughput getRawProfile3G() {
        return rawProfile3G;
    }

    @Nullable
    public final ProfileThroughput getRawProfile4G() {
        return rawProfile4G;
    }

    @Nullable
    public final ProfileThroughput getRawProfile5G() {
        return rawProfile5G;
    }

    @Nullable
    public final ProfileThroughput getRawProfileWifi() {
        return rawProfileWifi;
    }

    /**
     * Profile for one network type. The server's names differ from the interface's:
     * emptySnapshotsSessionEndCount answers getMaxInvalidEventsPerSession, maxSnapshots answers
     * getMaxSnapshotsPerSession, and minSessionBytesDownload and minSessionBytesUpload answer
     * getMinTotaDownloadBytes and getMinTotaUploadBytes.
     */
    public final static class ProfileThroughput implements ThroughputProfile {

        @SerializedName("thresholdDownload")
        @Expose
        private final long thresholdDownload;

        @SerializedName("thresholdUpload")
        @Expose
        private final long thresholdUpload;

        /**
         * Not final and not set in the constructor, so when the JSON omits it the value is 0,
         * unlike the other limits, which fall back to their type's maximum.
         */
        @SerializedName("emptySnapshotsSessionEndCount")
        @Expose
        private int emptySnapshotsSessionEndCount;

        @SerializedName("maxSnapshots")
        @Expose
        private final int maxSnapshots;

        @SerializedName("minSessionBytesDownload")
        @Expose
        private final long minSessionBytesDownload;

        @SerializedName("minSessionBytesUpload")
        @Expose
        private final long minSessionBytesUpload;

        // Assigned in the constructor so Gson-populated values are not replaced by inlined constants
        public ProfileThroughput() {
            // Maximum values are the defaults for any key missing from the JSON. For example, a
            // profile that carries only thresholdDownload keeps thresholdUpload at Long.MAX_VALUE
            // (9223372036854775807) and maxSnapshots at Integer.MAX_VALUE (2147483647).
            thresholdDownload = Long.MAX_VALUE;
            thresholdUpload = Long.MAX_VALUE;
            maxSnapshots = Integer.MAX_VALUE;
            minSessionBytesDownload = Long.MAX_VALUE;
            minSessionBytesUpload = Long.MAX_VALUE;
        }

        public final int getEmptySnapshotsSessionEndCount() {
            return emptySnapshotsSessionEndCount;
        }

        @Override
        public int getMaxInvalidEventsPerSession() {
            return emptySnapshotsSessionEndCount;
        }

        public final int getMaxSnapshots() {
            return maxSnapshots;
        }

        @Override
        public int getMaxSnapshotsPerSession() {
            return maxSnapshots;
        }

        public final long getMinSessionBytesDownload() {
            return minSessionBytesDownload;
        }

        public final long getMinSessionBytesUpload() {
            return minSessionBytesUpload;
        }

        @Override
        public long getMinTotaDownloadBytes() {
            return minSessionBytesDownload;
        }

        @Override
        public long getMinTotaUploadBytes() {
            return minSessionBytesUpload;
        }

        public final long getThresholdDownload() {
            return thresholdDownload;
        }

        @Override
        public long getThresholdDownloadBytes() {
            return thresholdDownload;
        }

        public final long getThresholdUpload() {
            return thresholdUpload;
        }

        @Override
        public long getThresholdUploadBytes() {
            return thresholdUpload;
        }

        @Override
        public boolean isDefaultSetting() {
            // ThroughputProfileHelper decides from this object whether the profile counts as the
            // default one.
            return ThroughputProfile.ThroughputProfileHelper.isDefault(this);
        }

        @Override
        @NotNull
        public String toJsonString() {
            // The JSON text comes from the interface helper, which is given this object.
            return ThroughputProfile.ThroughputProfileHelper.toJson(this);
        }
    }

}
