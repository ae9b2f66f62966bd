package io.didomi.sdk.TCF;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Helpers shared by the TCF repositories for reading and writing the data model in
 * SharedPreferences.
 */
public class TCFHelper {

    /**
     * Clear all the given keys in shared preferences
     */
    public static void clearSharedPreferences(@NonNull SharedPreferences preferences, @NonNull String[] keysToBeRemoved) {

        // Only keys that are present are collected. If none of the keys exists, or the array is
        // empty, no editor is opened and nothing is written.
        List<String> keysToRemove = new ArrayList<>();

        // collect the keys to be removed that are present
        for (String k : keysToBeRemoved) {
            // check to see if the key to be removed is indeed in the the shared preferences
            if (preferences.contains(k)) {
                keysToRemove.add(k);
            }
        }


        if (keysToRemove.size() > 0) {
            SharedPreferences.Editor editor = preferences.edit();
            for (String k : keysToRemove) {
                editor.remove(k);
            }
            editor.apply();
        }
    }

    /**
     * Returns one character per id from 1 to size, where position i is "1" when id i+1 is in ids.
     * For example, ids {1, 3} with size 4 give "1010". Ids outside 1..size are ignored, and a size
     * of 0 gives "".
     */
    protected static String getBitString(Set<Integer> ids, final Integer size) {
        Boolean[] parsedValues = new Boolean[size];

        for (int i = 0; i < size; i++) {
            if (ids.contains(i + 1)) {
                parsedValues[i] = true;
            } else {
                parsedValues[i] = false;
            }
        }

        StringBuilder bitStringBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            bitStringBuilder.append(parsedValues[i] ? "1" : "0");
        }

        return bitStringBuilder.toString();
    }

    /**
     * If "IABConsent_CMPPresent" is not set to true in {@code preferences},
     * set it to {@code true}.
     *
     * @param preferences Shared Preferences
     */
    public static void handleCMPPresentFlag(@NonNull SharedPreferences preferences) {
        // Writes only when the flag is missing or false, so repeated calls leave the stored value
        // alone.
        if (!preferences.getBoolean("IABConsent_CMPPresent", false)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("IABConsent_CMPPresent", true);
            editor.apply();
        }
    }

}
