/*
 * Uses 1,048,576 bytes per megabyte and 512 bytes per block.
 */
package info.lanmebex.deviceatlas.deviceinfo;

/**
 * Converts bytes, megabytes and blocks between each other.
 */
class ConversionUtil {

    private static final int BYTES_IN_MEGABYTE = 1024 * 1024;
    private static final int BYTES_IN_BLOCK = 512;

    public static long bytesToMegabytes(final long bytes) {
        // Integer division truncates: 3,000,000 bytes gives 2.
        return bytes / BYTES_IN_MEGABYTE;
    }

    public static long blocksToBytes(final long blocks) {
        // For example, 8 blocks give 4096 bytes.
        return blocks * BYTES_IN_BLOCK;
    }
}
