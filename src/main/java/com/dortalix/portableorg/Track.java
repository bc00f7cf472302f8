/*
 * Holds a named track with twelve integer values, one per note index, all starting at zero;
 * setValueFor maps a Note to its slot through Note.getIndex.
 */
package com.dortalix.portableorg;

public class Track {
    String name;
    int[] values;

    public Track(String name)
    {
        this.name = name;
        values = new int[12];
        for(int i = 0; i < 12; i++)
            values[i] = 0;
    }

    public int getValue(int index)
    {
        return values[index];
    }

    public String getName()
    {
        return name;
    }

    public void setValue(int index, int v)
    {
        values[index] = v;
    }

    public void setValueFor(Note note, int value)
    {
        values[Note.getIndex(note)] = value;
    }
}
