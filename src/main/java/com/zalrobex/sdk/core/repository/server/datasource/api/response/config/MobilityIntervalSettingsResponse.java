/*
 * Holds the mobility interval tuning values from the "interval" sub-section of the "mobility"
 * JSON. Each field starts from MobilityIntervalSettings.Companion.DEFAULT, and Gson overwrites
 * only the fields whose keys are present. A partial JSON object therefore mixes server values with
 * defaults: for example, {"enabled": false} changes isEnabled and leaves the other eight values at
 * their defaults. The getters return the stored values unchanged, and toJsonString passes the
 * object to the interface's shared serializer.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.config;

import com.zalrobex.weplansdk.MobilityIntervalSettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public final class MobilityIntervalSettingsResponse implements MobilityIntervalSettings {

    @Expose
    @SerializedName("enabled")
    private final boolean isEnabled = MobilityIntervalSettings.Companion.DEFAULT.isEnabled();

    /**
     * The JSON key is "minWindowMobilityChange", while the getter is
     * getMinWindowsForMobilityChange. A response must use the JSON key spelled exactly as written
     * here.
     */
    @Expose
    @SerializedName("minWindowMobilityChange")
    private final int minWindowMobilityChange = MobilityIntervalSettings.Companion.DEFAULT.getMinWindowsForMobilityChange();

    /**
     * The five "hint" keys match their getter names without the "get" prefix. Each one is an int,
     * so a decimal such as 3.5 in the JSON makes Gson fail with a syntax error.
     */
    @Expose
    @SerializedName("hintMaxTimeCellMinutes")
    private final int hintMaxTimeCellMinutes = MobilityIntervalSettings.Companion.DEFAULT.getHintMaxTimeCellMinutes();

    @Expose
    @SerializedName("hintNeighboringCellsMin")
    private final int hintNeighboringCellsMin = MobilityIntervalSettings.Companion.DEFAULT.getHintNeighboringCellsMin();

    @Expose
    @SerializedName("hintCellsMinForInVehicle")
    private final int hintCellsMinForInVehicle = MobilityIntervalSettings.Companion.DEFAULT.getHintCellsMinForInVehicle();

    @Expose
    @SerializedName("hintCellsMaxForStill")
    private final int hintCellsMaxForStill = MobilityIntervalSettings.Companion.DEFAULT.getHintCellsMaxForStill();

    @Expose
    @SerializedName("hintConcentratedCellsMinForInVehicle")
    private final int hintConcentratedCellsMinForInVehicle = MobilityIntervalSettings.Companion.DEFAULT.getHintConcentratedCellsMinForInVehicle();

    /**
     * This is the only floating-point value in the class, so the JSON may give it as a decimal
     * such as 2.5. The int fields around it accept only whole numbers.
     */
    @Expose
    @SerializedName("triggerLockGpsSpeed")
    private final double triggerLockGpsSpeed = MobilityIntervalSettings.Companion.DEFAULT.getTriggerLockGpsSpeed();

    /**
     * The key "unlockStillLocationDistance" is read by getUnlockStillLocationDistance and keeps
     * its default when absent.
     */
    @Expose
    @SerializedName("unlockStillLocationDistance")
    private final int unlockStillLocationDistance = MobilityIntervalSettings.Companion.DEFAULT.getUnlockStillLocationDistance();

    @Override
    public int getHintCellsMaxForStill() {
        return hintCellsMaxForStill;
    }

    @Override
    public int getHintCellsMinForInVehicle() {
        return hintCellsMinForInVehicle;
    }

    @Override
    public int getHintConcentratedCellsMinForInVehicle() {
        return hintConcentratedCellsMinForInVehicle;
    }

    @Override
    public int getHintMaxTimeCellMinutes() {
        return hintMaxTimeCellMinutes;
    }

    @Override
    public int getHintNeighboringCellsMin() {
        return hintNeighboringCellsMin;
    }

    @Override
    public int getMinWindowsForMobilityChange() {
        return minWindowMobilityChange;
    }

    @Override
    public double getTriggerLockGpsSpeed() {
        return triggerLockGpsSpeed;
    }

    @Override
    public int getUnlockStillLocationDistance() {
        return unlockStillLocationDistance;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @NotNull
    @Override
    public String toJsonString() {
        // Passes this object to the MobilityIntervalSettings serializer instead of building the
        // string here.
        return MobilityIntervalSettings.JsonSerializer.serialize(this);
    }
}
