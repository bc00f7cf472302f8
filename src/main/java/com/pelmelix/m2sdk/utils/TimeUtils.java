/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.pelmelix.m2sdk.utils;

public final class TimeUtils {
}
