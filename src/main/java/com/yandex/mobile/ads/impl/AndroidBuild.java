package com.yandex.mobile.ads.impl;

import android.os.Build;

/**
 * The API level of the device.
 */
final class AndroidBuild {
    static final int sdkInt = Build.VERSION.SDK_INT;
}
