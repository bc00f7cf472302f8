// Stand-in for the Audience Network mediation adapter's settings (com.velvovik.adapters, not in the repo).
// It keeps the data processing options it is told; there is no ad network here to pass them to.
package com.velvovik.adapters;

public final class AudienceNetworkSettings {
    private static String[] dataProcessingOptions = new String[0];
    private static int country;
    private static int state;

    private AudienceNetworkSettings() {
    }

    public static void setDataProcessingOptions(String[] options, int country, int state) {
        AudienceNetworkSettings.dataProcessingOptions = options.clone();
        AudienceNetworkSettings.country = country;
        AudienceNetworkSettings.state = state;
    }
}
