package com.raltatia.datacollection;

import android.content.Context;

/**
 * Holds the context the SDK runs with; it must be set before the SDK's classes use it.
 */
public class RaltaTiaNdcSdk {

    public static Context context;
}
