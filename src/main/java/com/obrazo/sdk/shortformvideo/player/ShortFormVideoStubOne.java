/*
 * A final class with no fields or methods; nothing in it runs.
 */
package com.obrazo.sdk.shortformvideo.player;

public final class ShortFormVideoStubOne {
}
