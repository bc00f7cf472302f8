/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.pelmelix.m2sdk.configuration.remote_config;

public final class RemoteConfigDefaults {
}
