/*
 * Uses Bundle.getBinder when AndroidBuild.sdkInt is 18 or more, and a reflective getIBinder call
 * otherwise. The reflected Method is cached in a static field, and any lookup or invocation
 * failure is logged and turned into a null result.
 */
package com.yandex.mobile.ads.impl;

import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reads a binder from a Bundle, calling getIBinder through reflection below SDK 18.
 */
public final class BundleCompat {
    @Nullable
    private static Method getIBinderMethod;

    @Nullable
    public static IBinder getBinder(Bundle bundle, @Nullable String key) {
        if (AndroidBuild.sdkInt >= 18) {
            return getModernBinder(bundle, key);
        } else {
            return getLegacyBinder(bundle, key);
        }
    }

    @Nullable
    private static IBinder getModernBinder(Bundle bundle, @Nullable String key) {
        return bundle.getBinder(key);
    }

    @Nullable
    private static IBinder getLegacyBinder(Bundle bundle, @Nullable String key) {
        if (getIBinderMethod == null) {
            try {
                getIBinderMethod = Bundle.class.getMethod("getIBinder", String.class);
                getIBinderMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Logger.error("Failed to retrieve getIBinder method", e);
                // Nothing is cached on this path, so the next call tries the lookup again.
                return null;
            }
        }
        try {
            @Nullable Object iBinder = getIBinderMethod.invoke(bundle, key);
            @Nullable IBinder binder = null;
            // A null result from getIBinder stays null; otherwise it is cast to IBinder.
            if (iBinder != null) {
                binder = (IBinder) iBinder;
            }
            return binder;
        } catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            Logger.error("Failed to invoke getIBinder via reflection", e);
        }
        return null;
    }

}
