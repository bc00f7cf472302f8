package com.dortalix.portableorg;

import android.content.res.AssetFileDescriptor;

import java.util.Map;
import java.util.TreeMap;

/**
 * One instrument slot of a PatternBank: maps note offsets to raw samples. A note plays the
 * nearest sample at or below it, at the ratio of the two notes' frequencies.
 */
public class Instrument {
    private final double[] frequencies;
    private final TreeMap<Integer, InstrumentSample> samples = new TreeMap<Integer, InstrumentSample>();
    // tuning shift in semitones, -12..12
    private int mode;

    public Instrument(double[] frequencies) {
        this.frequencies = frequencies;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Descriptors are opened once per raw id and shared through PatternBank's cache.
     */
    void addSample(int noteOffset, int rawResId) {
        AssetFileDescriptor descriptor = PatternBank.instance.getDescriptor(rawResId);
        if (descriptor == null) {
            descriptor = MainActivity.This.getResources().openRawResourceFd(rawResId);
            PatternBank.instance.putDescriptor(rawResId, descriptor);
        }
        samples.put(noteOffset, new InstrumentSample(descriptor));
    }

    private Map.Entry<Integer, InstrumentSample> entryFor(int note) {
        Map.Entry<Integer, InstrumentSample> entry = samples.floorEntry(note);
        return entry != null ? entry : samples.ceilingEntry(note);
    }

    private double frequencyOf(int note) {
        int i = Math.max(0, Math.min(frequencies.length - 1, note));
        return frequencies[i] * Math.pow(2, (note - i) / 12.0);
    }

    /**
     * Playback ratio of the note (shifted by mode) to its sample's note; 0 without samples.
     */
    double valueAt(int noteIndex) {
        Map.Entry<Integer, InstrumentSample> entry = entryFor(noteIndex + mode);
        return entry == null ? 0.0 : frequencyOf(noteIndex + mode) / frequencyOf(entry.getKey());
    }

    /**
     * null when the instrument has no samples.
     */
    InstrumentSample getSample(int noteIndex) {
        Map.Entry<Integer, InstrumentSample> entry = entryFor(noteIndex + mode);
        return entry == null ? null : entry.getValue();
    }
}
