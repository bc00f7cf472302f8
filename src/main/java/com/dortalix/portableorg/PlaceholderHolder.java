/*
 * Declares an empty final class with no members or behaviour.
 */
package com.dortalix.portableorg;

public final class PlaceholderHolder {
}
