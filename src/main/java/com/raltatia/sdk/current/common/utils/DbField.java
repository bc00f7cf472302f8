package com.raltatia.sdk.current.common.utils;

/**
 * A database column: its name, its Java type and the SDK version that added it.
 */
public interface DbField {

    String getName();

    Class getType();

    int getVersionAdded();
}
