/*
 * Keeps tracks in insertion order in an ArrayList and offers adding, removal of the first equal
 * element, the size, and the names in list order. get returns null when the list is empty; on a
 * non-empty list, an index out of range throws IndexOutOfBoundsException.
 */
package com.dortalix.portableorg;

import java.util.ArrayList;

public class TrackList {
    ArrayList<Track> tracks;

    public void add(Track track)
    {
        tracks.add(track);
    }

    public TrackList()
    {
        tracks = new ArrayList<Track>();
    }

    public String[] getNames()
    {
        String[] result = new String[tracks.size()];
        int i = 0;
        for(Track track : tracks)
        {
        result[i] = track.getName();
        i++;
        }
        return result;
    }

    public Track get(int index)
    {
        if(tracks.size() == 0)
            return null;

        return tracks.get(index);
    }

    public int size()
    {
        return tracks.size();
    }

    public void remove(Track track)
    {
        tracks.remove(track);
    }
}
