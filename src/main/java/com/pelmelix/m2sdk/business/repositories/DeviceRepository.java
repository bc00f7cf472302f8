package com.pelmelix.m2sdk.business.repositories;

/**
 * The SDK's repository of this device's data, resolved through Koin.
 */
public interface DeviceRepository {
}
