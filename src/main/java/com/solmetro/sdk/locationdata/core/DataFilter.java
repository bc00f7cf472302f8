/*
 * Decides, by exact field name, which device-info, location and generic fields are kept and which
 * are filtered. The constructor reads three raw JSON resources and turns one named array from each
 * into a set of allowed names. Each is...NeedToBeFiltered method returns false for a name in its
 * set and true for any other name. If loading failed, every field is filtered.
 */
package com.solmetro.sdk.locationdata.core;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solmetro.sdk.locationdata.R;
import com.solmetro.sdk.locationdata.util.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DataFilter {

    /**
     * Allowed device-info field names, taken from the "device_info_fields" array in the
     * common_filter resource; null if setup failed before this set was assigned.
     */
    private Set<String> deviceInfoFields;

    /**
     * Allowed location field names, taken from the "location_fields" array in the location_filter
     * resource.
     */
    private Set<String> locationFields;

    /**
     * Allowed generic field names, taken from the "generic_fields" array in the generic_filter
     * resource.
     */
    private Set<String> emailFields;
    private Context context = null;

    public DataFilter(Context app) {
        this.context = app;
        setup();
    }

    /**
     * Any failure is only logged. The sets are assigned last, so an error while reading or parsing
     * leaves all three null. A missing array key gives a null list, whose HashSet copy throws,
     * leaving that set and the ones after it null.
     */
    private void setup() {
        try {
            String commonFilterSetUp = Util.readText(this.context, R.raw.common_filter);
            String locationFilterSetUP = Util.readText(this.context, R.raw.location_filter);
            String emailFilterSetup = Util.readText(this.context, R.raw.generic_filter);


            JsonParser parser = new JsonParser();
            JsonObject commonDataFilterJson = (JsonObject) parser.parse(commonFilterSetUp);
            JsonObject  locationDataFilterJson =  (JsonObject) parser.parse(locationFilterSetUP);
            JsonObject  emailDataFilterJson =  (JsonObject) parser.parse(emailFilterSetup);

            Gson gson = new Gson();
            // Gson builds the list from the JSON array elements; a HashSet copy of it below
            // removes duplicate names.
            ArrayList<String> deviceInfoFields = gson.fromJson(commonDataFilterJson.getAsJsonArray("device_info_fields"), ArrayList.class);
            ArrayList<String> locationFields = gson.fromJson(locationDataFilterJson.getAsJsonArray("location_fields"), ArrayList.class);
            ArrayList<String> emailFields = gson.fromJson(emailDataFilterJson.getAsJsonArray("generic_fields"), ArrayList.class);

            this.deviceInfoFields = new HashSet<String>(deviceInfoFields);
            this.locationFields = new HashSet<String>(locationFields);
            this.emailFields = new HashSet<String>(emailFields);

        } catch (Exception ex) {
            Log.e("DataFilter", "Error reading datafilter setup /config... " + ex);
        }
    }

    /**
     * Returns false (keep) when fieldName is in the generic set and true (filter) otherwise. If
     * the set is null, contains throws NullPointerException, which the catch logs, so the method
     * returns true for every name.
     */
    public boolean isGenericFieldNeedToBeFiltered(String fieldName) {
        try {
            if (this.emailFields.contains(fieldName))
                return false;
        } catch (Exception ex) {
            Log.e("DataFilter", "Error reading datafilter setup /config... " + ex);
        }
        return true;
    }

    /**
     * Same rule as the generic check, applied to the location set.
     */
    public boolean isLocationFieldNeedToBeFiltered(String fieldName) {
        try {
            if (this.locationFields.contains(fieldName))
                return false;
        } catch (Exception ex) {
            Log.e("DataFilter", "Error reading datafilter setup /config... " + ex);
        }
        return true;
    }


    /**
     * Same rule as the generic check, applied to the device-info set.
     */
    public boolean isDeviceInfoFieldNeedToBeFiltered(String fieldName) {
        try {
            if (this.deviceInfoFields.contains(fieldName))
                return false;
        } catch (Exception ex) {
            Log.e("DataFilter", "Error reading datafilter setup /config... " + ex);
        }
        return true;
    }

}
