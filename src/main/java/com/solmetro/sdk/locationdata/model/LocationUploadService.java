/*
 * Stores location records for upload in preferences, in batches of at most 100 JSON strings each.
 * Each batch is a string set under a generated key, and a comma-separated key list in preferences
 * keeps the batches in creation order. addAndSaveBatchLocationArray fills the last batch and opens
 * new ones; getFirstBatch and getFirstKey read the oldest, and removeBatchForKey drops it. The
 * time of the last upload is also stored.
 */
package com.solmetro.sdk.locationdata.model;

import com.google.gson.Gson;
import com.solmetro.sdk.locationdata.core.PreferenceManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocationUploadService {

    private PreferenceManager preference;


    public LocationUploadService(PreferenceManager manager) {
        preference = manager;
    }


    public void saveTimeLastUploaded(long time) {
        preference.setPreftimeLastUploaded(time);
    }



    /**
     * Writes into the existing key when there is one; otherwise generates a new key and appends it
     * to the key list before writing the set.
     */
    private void saveWithAutogenerateIndexKeyIfKeyNull(String key, int index, Set<String> set) {
        if (key != null) {
            saveSetStringWithExistingKey(key, set);
            return;
        }
        addAndSaveKeyAndSetStringAutoGenerateKey(index, set);
        return;
    }



    private void addAndSaveKeyAndSetStringAutoGenerateKey(int index, Set<String> set) {
        // The key is registered in the list before the set is stored.
        String _key = generateBatchKey(index);
        addAndsaveBatchKeysString(_key);
        preference.setPrefLocationDataSet(_key, set);
    }



    /**
     * Builds the key from the prefix, the current time in milliseconds and the index, joined as
     * text. For example, time 1234 and index 5 give the prefix followed by "12345".
     */
    private String generateBatchKey(int index) {
        StringBuilder builder = new StringBuilder();
        builder.append("io.quadrant.locations_batch");
        builder.append(String.valueOf( System.currentTimeMillis() + String.valueOf(index)));
        return builder.toString();
    }


    /**
     * Appends the key after a comma, or stores it alone when the list is null or empty. For
     * example, "a" plus "b" gives "a,b".
     */
    private void addAndsaveBatchKeysString(String key) {
        if (key == null) return;
        String prevKeys = preference.getPrefLocationBatchKeysString();
        if (prevKeys != null && !prevKeys.isEmpty()) {
            prevKeys = prevKeys + "," + key;
        } else prevKeys = key;
        preference.setPrefLocationBatchKeysString(prevKeys);
    }


    private void saveSetStringWithExistingKey(String key, Set<String> set) {
        preference.setPrefLocationDataSet(key, set);
    }



   /**
    * Returns null when no key list is stored. getBatchKeys is called twice, so the list is read
    * from preferences twice.
    */
   public Set<String> getFirstBatch() {
        if( getBatchKeys() == null) return null;
        String firstKey = getBatchKeys()[0];
        if (firstKey == null) return null;
        Set<String> batch = preference.getPrefLocationDataSet(firstKey);
        return batch;
    }



    /**
     * Clears the batch's data set first, then removes its key from the list.
     */
    public void removeBatchForKey(String key) {
        if (key == null) return;
        preference.setPrefLocationDataSet(key, null);
        removeKey(key);
    }

    /**
     * Rebuilds the list without the given key or empty entries, so "a,,b,a" minus "a" gives "b". A
     * null stored list makes split throw NullPointerException.
     */
    private void removeKey(String key) {
        if (key == null) return;
        String keysString = preference.getPrefLocationBatchKeysString();
        StringBuilder builder = new StringBuilder();
        for (String k : keysString.split(",")) {
            if (k.isEmpty() || k.equals(key)) continue;
            if (builder.length() > 0) builder.append(",");
            builder.append(k);
        }
        String keysString2 = builder.toString();

        preference.setPrefLocationBatchKeysString(keysString2);
    }


    public long getTimeLastUploaded() {
        return preference.getPreftimeLastUploaded();
    }

    /**
     * A stored empty string gives a one-element array that holds an empty key, not null.
     */
    private String[] getBatchKeys() {
        String str = preference.getPrefLocationBatchKeysString();
        if (str == null) return null;
        String[] arr = str.split(",");
        return arr;
    }

    /**
     * Appends each map as a JSON string to the newest batch and starts a new batch each time one
     * reaches 100 entries. Batches are sets, so maps with identical JSON count once. Example: the
     * last batch holds 95 entries and 12 maps arrive. Maps 0 to 4 bring it to 100, and it is saved
     * under its existing key. Maps 5 to 11 form a new set of 7, which is saved at the end under a
     * key generated with index 12.
     */
    public void addAndSaveBatchLocationArray(List<Map<String, String>> array) {

        Gson gson = new Gson();

        String[] batchKeys = getBatchKeys();
        String batchKey = null;
        if (batchKeys != null) {
            // The last key in the list is the batch currently being filled.
            batchKey = batchKeys[batchKeys.length - 1];
        }


        Set<String> batch = new HashSet<>();
        if (batchKey != null) {
            batch = preference.getPrefLocationDataSet(batchKey);

            // A full stored batch is left unchanged, and the new entries go to a fresh set under a
            // key generated later.
            if (batch.size() >= 100) { /* this batch is already full, we create new batch*/
                batch = new HashSet<>();
                batchKey = null; /* we have to generate a new key since we reached batch capacity */
            }
        }

        int index = 0;
        for (index = 0; index < array.size(); index++) {
            Map<String, String> map = array.get(index);
            String mapString = gson.toJson(map);
            batch.add(mapString);
            // After a save the set is cleared and the key set to null, so the next entries go to a
            // new key.
            if (batch.size() >= 100) { /* Batch full*/
                saveWithAutogenerateIndexKeyIfKeyNull(batchKey, index, batch);
                batch.clear();
                batchKey = null; /* we have to generate a new key since we reached batch capacity */
            }
        }

        // Any remainder under 100 is saved; index then equals array.size().
        if (batch.size() > 0) { /* we save half full batch*/
            saveWithAutogenerateIndexKeyIfKeyNull(batchKey, index, batch);
        }

    }


    /**
     * Throws NullPointerException when no key list is stored, because getBatchKeys returns null.
     */
    public String  getFirstKey(){
        return getBatchKeys()[0];
    }
}
