/*
 * Holds a mutable counter starting at 1 and a label starting empty; both fields are also public.
 */
package com.pelmelix.m2sdk.core;

public final class StateHolder {

    public int counter = 1;
    public String label = "";

    public final void setCounter(int counter) {
        this.counter = counter;
    }

    public final int getCounter() {
        return this.counter;
    }

    public final String getLabel() {
        return this.label;
    }
}
