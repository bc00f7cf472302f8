package com.pelmelix.m2sdk.core.setup;

/**
 * Receiver of the SDK's operations, resolved through Koin.
 */
public interface M2SDKOpsReceiver {
}
