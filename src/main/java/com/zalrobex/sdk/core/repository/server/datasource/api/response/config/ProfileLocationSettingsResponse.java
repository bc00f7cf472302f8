/*
 * Tunes location requests by profile level. Five profile objects hold the location request
 * parameters for the levels "none", "low", "balanced", "high" and "intense". A config object maps
 * situations such as the app in the foreground, coverage states and detected activities to one of
 * those levels by name. Gson fills all of them from JSON, and each starts from defaults, so absent
 * keys or sections keep them. Choosing a profile for a given context, activity state and profile
 * info does not happen here: getLocationProfile and getProfile pass this object and their
 * arguments to the interface's default implementations.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.config;

import com.zalrobex.utils.location.domain.model.WeplanLocationSettings;
import com.zalrobex.weplansdk.ActivityState;
import com.zalrobex.weplansdk.LocationProfile;
import com.zalrobex.weplansdk.ProfileInfo;
import com.zalrobex.weplansdk.ProfileSettings;
import com.zalrobex.weplansdk.SdkContext;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

/**
 * Each profile level has two getters that return the same instance. One is typed as
 * LocationProfileSettingsResponse (for example getHigh) and the other as WeplanLocationSettings
 * (getHighProfile), so a change seen through one is seen through the other.
 */
public final class ProfileLocationSettingsResponse implements ProfileSettings.MobilityLocation {

    /**
     * When "config" is present, Gson replaces this whole object with a new ConfigResponse. That
     * object's field initializers still supply defaults for any situation keys the JSON omits.
     */
    @Expose
    @SerializedName("config")
    @NotNull
    private final ConfigResponse config = new ConfigResponse();

    /**
     * All five profiles are built by the same constructor with identical defaults. Any profile the
     * JSON omits has the same values as every other omitted profile, and the levels differ only in
     * what the server sends.
     */
    @Expose
    @SerializedName("none")
    @NotNull
    private final LocationProfileSettingsResponse none = new LocationProfileSettingsResponse();

    @Expose
    @SerializedName("low")
    @NotNull
    private final LocationProfileSettingsResponse low = new LocationProfileSettingsResponse();

    @Expose
    @SerializedName("balanced")
    @NotNull
    private final LocationProfileSettingsResponse balanced = new LocationProfileSettingsResponse();

    @Expose
    @SerializedName("high")
    @NotNull
    private final LocationProfileSettingsResponse high = new LocationProfileSettingsResponse();

    @Expose
    @SerializedName("intense")
    @NotNull
    private final LocationProfileSettingsResponse intense = new LocationProfileSettingsResponse();

    @NotNull
    public final LocationProfileSettingsResponse getBalanced() {
        return balanced;
    }

    @NotNull
    @Override
    public WeplanLocationSettings getBalancedProfile() {
        return balanced;
    }

    @NotNull
    public final ConfigResponse getConfig() {
        return config;
    }

    @NotNull
    public final LocationProfileSettingsResponse getHigh() {
        return high;
    }

    @NotNull
    @Override
    public WeplanLocationSettings getHighProfile() {
        return high;
    }

    @NotNull
    public final LocationProfileSettingsResponse getIntense() {
        return intense;
    }

    @NotNull
    @Override
    public WeplanLocationSettings getIntenseProfile() {
        return intense;
    }

    @NotNull
    @Override
    public LocationProfile getLocationProfile(@NotNull SdkContext sdkContext, @NotNull ActivityState activityState, @NotNull ProfileInfo profileInfo) {
        // Delegates to ProfileSettings.MobilityLocation.DefaultImpls with this object as the first
        // argument, so the selection logic sits in the interface rather than in this class. The
        // three arguments are passed on unchanged.
        return ProfileSettings.MobilityLocation.DefaultImpls.getLocationProfile(this, sdkContext, activityState, profileInfo);
    }

    @NotNull
    public final LocationProfileSettingsResponse getLow() {
        return low;
    }

    @NotNull
    @Override
    public WeplanLocationSettings getLowProfile() {
        return low;
    }

    @NotNull
    public final LocationProfileSettingsResponse getNone() {
        return none;
    }

    @NotNull
    @Override
    public WeplanLocationSettings getNoneProfile() {
        return none;
    }

    @NotNull
    @Override
    public ProfileSettings.Profile getProfile(@NotNull SdkContext sdkContext, @NotNull ActivityState activityState, @NotNull ProfileInfo profileInfo) {
        // Uses the same delegation as getLocationProfile, with the same three arguments. Both
        // selection methods defer to DefaultImpls, so any change to how a profile is chosen is
        // made there.
        return ProfileSettings.MobilityLocation.DefaultImpls.getProfile(this, sdkContext, activityState, profileInfo);
    }

    /**
     * Stores each situation-to-level mapping as the raw string from JSON. The matching
     * LocationProfile getter converts it with LocationProfile.Companion.fromString on every call,
     * so Gson does no profile parsing. The string getters return the same fields unconverted,
     * which lets callers see exactly what the server sent.
     */
    public static final class ConfigResponse implements ProfileSettings.Config {

        /**
         * Each default is DEFAULT's LocationProfile turned into its string with getValue(). The
         * field therefore holds the same kind of text the JSON would carry, and the profile getter
         * converts defaults and server values the same way.
         */
        @Expose
        @SerializedName("appForeground")
        @NotNull
        private final String appForeground = ProfileSettings.Config.Companion.DEFAULT.getAppForeground().getValue();

        @Expose
        @SerializedName("coverageOff")
        @NotNull
        private final String coverageOff = ProfileSettings.Config.Companion.DEFAULT.getCoverageOff().getValue();

        @Expose
        @SerializedName("coverageLimited")
        @NotNull
        private final String coverageLimited = ProfileSettings.Config.Companion.DEFAULT.getCoverageLimited().getValue();

        @Expose
        @SerializedName("coverageNull")
        @NotNull
        private final String coverageNull = ProfileSettings.Config.Companion.DEFAULT.getCoverageNull().getValue();

        @Expose
        @SerializedName("onFoot")
        @NotNull
        private final String onFoot = ProfileSettings.Config.Companion.DEFAULT.getOnFootProfile().getValue();

        @Expose
        @SerializedName("walking")
        @NotNull
        private final String walking = ProfileSettings.Config.Companion.DEFAULT.getWalkingProfile().getValue();

        @Expose
        @SerializedName("running")
        @NotNull
        private final String running = ProfileSettings.Config.Companion.DEFAULT.getRunningProfile().getValue();

        @Expose
        @SerializedName("inVehicle")
        @NotNull
        private final String inVehicle = ProfileSettings.Config.Companion.DEFAULT.getInVehicleProfile().getValue();

        @Expose
        @SerializedName("onBicycle")
        @NotNull
        private final String onBycicle = ProfileSettings.Config.Companion.DEFAULT.getOnBicycleProfile().getValue();

        @Expose
        @SerializedName("still")
        @NotNull
        private final String still = ProfileSettings.Config.Companion.DEFAULT.getStillProfile().getValue();

        @Expose
        @SerializedName("tilting")
        @NotNull
        private final String tilting = ProfileSettings.Config.Companion.DEFAULT.getTiltingProfile().getValue();

        @Expose
        @SerializedName("unknown")
        @NotNull
        private final String unknown = ProfileSettings.Config.Companion.DEFAULT.getUnknownProfile().getValue();

        @NotNull
        @Override
        public LocationProfile getAppForeground() {
            // The conversion is not cached, so each call runs fromString again on the stored
            // string.
            return LocationProfile.Companion.fromString(appForeground);
        }

        /**
         * For the foreground and coverage mappings, the unconverted string getter carries a
         * "Value" suffix because the unsuffixed name is taken by the interface getter that returns
         * a LocationProfile.
         */
        @NotNull
        public final String getAppForegroundValue() {
            return appForeground;
        }

        @NotNull
        @Override
        public LocationProfile getCoverageLimited() {
            return LocationProfile.Companion.fromString(coverageLimited);
        }

        @NotNull
        public final String getCoverageLimitedValue() {
            return coverageLimited;
        }

        @NotNull
        @Override
        public LocationProfile getCoverageNull() {
            return LocationProfile.Companion.fromString(coverageNull);
        }

        @NotNull
        public final String getCoverageNullValue() {
            return coverageNull;
        }

        @NotNull
        @Override
        public LocationProfile getCoverageOff() {
            return LocationProfile.Companion.fromString(coverageOff);
        }

        @NotNull
        public final String getCoverageOffValue() {
            return coverageOff;
        }

        /**
         * For the activity mappings, the naming runs the other way: getInVehicle returns the raw
         * string, while getInVehicleProfile returns the converted LocationProfile.
         */
        @NotNull
        public final String getInVehicle() {
            return inVehicle;
        }

        @NotNull
        @Override
        public LocationProfile getInVehicleProfile() {
            return LocationProfile.Companion.fromString(inVehicle);
        }

        @NotNull
        @Override
        public LocationProfile getOnBicycleProfile() {
            return LocationProfile.Companion.fromString(onBycicle);
        }

        @NotNull
        public final String getOnBycicle() {
            return onBycicle;
        }

        @NotNull
        public final String getOnFoot() {
            return onFoot;
        }

        @NotNull
        @Override
        public LocationProfile getOnFootProfile() {
            return LocationProfile.Companion.fromString(onFoot);
        }

        @NotNull
        public final String getRunning() {
            return running;
        }

        @NotNull
        @Override
        public LocationProfile getRunningProfile() {
            return LocationProfile.Companion.fromString(running);
        }

        @NotNull
        public final String getStill() {
            return still;
        }

        @NotNull
        @Override
        public LocationProfile getStillProfile() {
            return LocationProfile.Companion.fromString(still);
        }

        @NotNull
        public final String getTilting() {
            return tilting;
        }

        @NotNull
        @Override
        public LocationProfile getTiltingProfile() {
            return LocationProfile.Companion.fromString(tilting);
        }

        @NotNull
        public final String getUnknown() {
            return unknown;
        }

        @NotNull
        @Override
        public LocationProfile getUnknownProfile() {
            return LocationProfile.Companion.fromString(unknown);
        }

        @NotNull
        public final String getWalking() {
            return walking;
        }

        @NotNull
        @Override
        public LocationProfile getWalkingProfile() {
            return LocationProfile.Companion.fromString(walking);
        }
    }

    /**
     * Holds the location request parameters for one profile level. All seven fields are set in the
     * constructor and then overwritten by Gson for the keys present in that profile's JSON. The
     * priority is stored as an int and mapped to a LocationPriority when it is read. Four values
     * have two getters that return the same field: one from WeplanLocationSettings and one named
     * after the field.
     */
    public static final class LocationProfileSettingsResponse implements WeplanLocationSettings {

        /**
         * Stored as LocationPriority's int value under the key "priority". getPriority maps it
         * back through LocationPriority.Companion.get.
         */
        @Expose
        @SerializedName("priority")
        private final int rawLocationPriority;

        @Expose
        @SerializedName("interval")
        private final long interval;

        @Expose
        @SerializedName("minInterval")
        private final long minInterval;

        /**
         * The JSON key "maxInterval" fills the field named maxWait, and both
         * getMaxIntervalInMillis and getMaxWait return it.
         */
        @Expose
        @SerializedName("maxInterval")
        private final long maxWait;

        @Expose
        @SerializedName("expirationDuration")
        private final long rawExpirationDurationInMillis;

        /**
         * The key "maxEvents" is read as an int. areEventsUnlimited does not read this field
         * directly; it hands the whole object to the interface's default implementation.
         */
        @Expose
        @SerializedName("maxEvents")
        private final int rawMaxEvents;

        @Expose
        @SerializedName("sdkMaxElapsedTime")
        private final long rawSdkMaxElapsedTime;

        /**
         * Gson uses this no-argument constructor, so these assignments are the fallbacks for keys
         * absent from a profile's JSON. Each of the five profiles gets its own copy of the same
         * values.
         */
        public LocationProfileSettingsResponse() {
            // The default priority comes from LocationPriority.BalancedPowerAccuracy. The other
            // six fields copy their defaults from WeplanLocationSettings.Default.INSTANCE.
            this.rawLocationPriority = WeplanLocationSettings.LocationPriority.BalancedPowerAccuracy.getValue();
            this.interval = WeplanLocationSettings.Default.INSTANCE.getIntervalInMillis();
            this.minInterval = WeplanLocationSettings.Default.INSTANCE.getMinIntervalInMillis();
            this.maxWait = WeplanLocationSettings.Default.INSTANCE.getMaxIntervalInMillis();
            this.rawExpirationDurationInMillis = WeplanLocationSettings.Default.INSTANCE.getExpirationDurationInMillis();
            this.rawMaxEvents = WeplanLocationSettings.Default.INSTANCE.getMaxEvents();
            this.rawSdkMaxElapsedTime = WeplanLocationSettings.Default.INSTANCE.getMaxElapsedTime();
        }

        @Override
        public boolean areEventsUnlimited() {
            // Passes this object to WeplanLocationSettings.DefaultImpls.areEventsUnlimited instead
            // of deciding here.
            return WeplanLocationSettings.DefaultImpls.areEventsUnlimited(this);
        }

        @Override
        public long getExpirationDurationInMillis() {
            return rawExpirationDurationInMillis;
        }

        public final long getInterval() {
            return interval;
        }

        @Override
        public long getIntervalInMillis() {
            return interval;
        }

        @Override
        public long getMaxElapsedTime() {
            return rawSdkMaxElapsedTime;
        }

        @Override
        public int getMaxEvents() {
            return rawMaxEvents;
        }

        @Override
        public long getMaxIntervalInMillis() {
            return maxWait;
        }

        public final long getMaxWait() {
            return maxWait;
        }

        public final long getMinInterval() {
            return minInterval;
        }

        @Override
        public long getMinIntervalInMillis() {
            return minInterval;
        }

        @NotNull
        @Override
        public WeplanLocationSettings.LocationPriority getPriority() {
            // Converts the stored int on every call, so the result follows whatever Gson wrote, or
            // BalancedPowerAccuracy when "priority" was absent.
            return WeplanLocationSettings.LocationPriority.Companion.get(rawLocationPriority);
        }

        public final long getRawExpirationDurationInMillis() {
            return rawExpirationDurationInMillis;
        }

        public final int getRawLocationPriority() {
            return rawLocationPriority;
        }

        public final int getRawMaxEvents() {
            return rawMaxEvents;
        }

        public final long getRawSdkMaxElapsedTime() {
            return rawSdkMaxElapsedTime;
        }

        @NotNull
        @Override
        public String toJsonString() {
            // Serializes through WeplanLocationSettings.DefaultImpls.toJsonString, passing this
            // object, so the output format is defined by that method.
            return WeplanLocationSettings.DefaultImpls.toJsonString(this);
        }
    }
}
