/*
 * Reads WCDMA signal strength, bit error rate and RSCP by matching the text of
 * CellSignalStrengthWcdma.toString. Each field stays null when the input is null, the text doesn't
 * match or parsing fails.
 */
package com.obrazo.sdk.utils;

import android.telephony.CellSignalStrengthWcdma;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WcdmaUtils {

    /**
     * Parse WCDMA signal values using {@link CellSignalStrengthWcdma#toString()}.
     */
    public static WcdmaSignalInfo parseSignal(CellSignalStrengthWcdma wcdma) {
        WcdmaSignalInfo result = new WcdmaSignalInfo();
        if (wcdma == null) return result;

        try {
            String dump = wcdma.toString();

            // The keys must appear in this order, separated by single spaces; "ss=-85 ber=99
            // rscp=-101" yields -85, 99 and -101.
            Pattern cellSignalPattern = Pattern.compile("ss=(-?\\d+) ber=(\\d+) rscp=(-?\\d+)");
            Matcher matcher = cellSignalPattern.matcher(dump);
            if (matcher.find()) {
                // Digit runs too long for an int throw here; fields parsed before the failure keep
                // their values.
                try {
                    result.signalStrength = Integer.parseInt(matcher.group(1));
                    result.bitErrorRate = Integer.parseInt(matcher.group(2));
                    result.rscp = Integer.parseInt(matcher.group(3));
                } catch (NumberFormatException e) {
                    TimberUtils.logExceptionWithMessage(e, "WcdmaUtils | Failed to parse WCDMA signal values");
                }
            }
        } catch (Exception e) {
            TimberUtils.logExceptionWithMessage(e, "WcdmaUtils | Unexpected error in parseWcdmaSignal");
        }
        return result;
    }

    public static class WcdmaSignalInfo {
        public Integer signalStrength;
        public Integer bitErrorRate;
        public Integer rscp;
    }
}
