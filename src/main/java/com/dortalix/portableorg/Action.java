/*
 * Defines a callback with one perform() method that takes and returns nothing.
 */
package com.dortalix.portableorg;

interface Action {
    public void perform();
}
