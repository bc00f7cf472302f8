package com.raltatia.sdk.current.common;

/**
 * Single shared view of the device the SDK runs on.
 */
public class DeviceApi {

    public static DeviceApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static final class InstanceHolder {
        public static final DeviceApi INSTANCE = new DeviceApi();
    }
}
