/*
 * Adds two ints, then multiplies by the third, e.g. (2+3)*4 = 20.
 */
package com.quabebex.client.models;

public abstract class MathUtil {
    public static int multiplySum(int a, int b, int c) {
        return (a + b) * c;
    }
}
