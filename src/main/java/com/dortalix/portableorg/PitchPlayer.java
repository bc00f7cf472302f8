/*
 * Loads instrument samples at a chosen pitch shift, starts and fades notes, and routes menu
 * changes to MainActivity's audio controls. The constructor builds a seven-octave table of
 * relative frequencies and 25 PatternBank pairs for shifts from -12 to +12 semitones, then starts
 * a worker thread. That thread's run() fills the banks for the current primary and dual
 * instruments and opens each note's sample in MainActivity. selectIndex, selectNote and a pitch
 * change from onValuesChanged clear the load flags and run the loader again. busy stays true for
 * the whole of run(), and while it is set playNote and selectIndex refuse work; playNote reads a
 * note's level from the bank at pitchOffset, and adjustVolumes with scheduleFade then lower that
 * note's volume step by step on a Timer kept for each player.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.dortalix.portableorg.Listeners.MenuListener;

import java.util.Timer;
import java.util.TimerTask;

public class PitchPlayer implements Runnable, MenuListener {
    private final Context context;
    /**
     * Both handlers post to the main looper, so run() can update ControlPanel highlights from the
     * worker thread.
     */
    private final Handler postHandler, messageHandler;
    /**
     * The thread that executes run(); a new Thread replaces it each time a reload is requested.
     */
    private Thread worker;
    private boolean loaded;
    /**
     * initialized gates the full refill of the banks in run(); clearing it makes all 25 banks
     * populate again.
     */
    private boolean initialized;
    /**
     * The primary instrument whose samples are loaded.
     */
    private int currentIndex;
    /**
     * The dual instrument, or -1 for none; playNote overwrites it on every call.
     */
    private int dualIndex;
    /**
     * lastPlayedIndex and lastDualIndex record which instruments run() last opened; the value -1
     * makes the next run() open their samples again.
     */
    private int lastPlayedIndex;
    private int lastDualIndex;
    private int lastNote;
    private int lastDualNote;

    /**
     * Seven octaves of relative pitch factors, 12 entries each, handed to every PatternBank.
     */
    private double[] frequencies;
    Handler handler;
    /**
     * Index i holds the bank for a shift of i - 12 semitones, so index 12 is unshifted.
     */
    PatternBank[] primaryTables, dualTables;
    long[][] startSamples, endSamples;
    int range;
    int noteCount;
    private double[] noteLevels;
    /**
     * Set by setMutedChannels and indexed by instrument; a true entry is passed to openSample as
     * muted.
     */
    boolean[] enabled;
    boolean paused;
    int position;
    // aktiver transpose in halbtönen
    int transpose;
    // index into the pitch tables, 12 means no pitch shift
    int pitchOffset;
    int playerCount;

    public static double tuning = 1.0129187947249467;
    double[] semitoneGains; // volume for each semitone, 1.0 for normal volume
    private float speed;
    SharedPreferences preferences;
    float volume;
    /**
     * Filled with the identity mapping at construction; playNote writes each note back into its
     * own slot.
     */
    int[] noteOrder;
    private int pendingCount;
    /**
     * One fade task and one Timer per player, both indexed by the note number given to playNote
     * and adjustVolumes.
     */
    TimerTask[] fadeTasks;
    Timer[] fadeTimers;
    // currently busy?
    boolean busy;
    boolean turbo;
    int spareOffset;
    Handler mainHandler;
    float timerDelay;  // Fade out and fade in
    /**
     * Stored by setTuning, which recomputes tuning from it.
     */
    private static int shift = 1;
    /**
     * The step used by setTuning and setSemitoneGain: a count n gives the factor 1 + n ×
     * 0.012918794724946616, so the initial tuning equals setTuning(1).
     */
    private final static double tuningFactor =  0.012918794724946616;

    /**
     * Set by the constructor, so it points to the most recently created player; the reload thread
     * for pitch changes calls run() through it.
     */
    public static PitchPlayer instance;
    /**
     * Reads MainActivity.This and MainActivity.PlayerCount, so both need values before
     * construction; the context is used to open the preferences.
     */
    public PitchPlayer() {
        instance = this;
        this.busy = false;
        this.lastNote = -1;
        this.lastDualNote = -1;
        this.range = 12*7; // Seven octaves
        this.noteCount = 12*7; // Seven octaves
        this.paused = false;
        this.position = 0;
        this.pitchOffset = 12;
        this.volume = 1;
        this.lastPlayedIndex = -1;
        this.lastDualIndex = -1;
        this.pendingCount = 0;
        this.speed = 1;
        this.transpose = 0;
        this.spareOffset = 0;
        this.playerCount = MainActivity.PlayerCount;
        this.dualIndex = 16;

        mainHandler = new Handler(Looper.getMainLooper());
        // will be multiplied with 100ms
        this.timerDelay = 1;
        currentIndex = 0;

        // init
        context = MainActivity.This;
        initialized = false;
        semitoneGains = new double[12];
        fadeTasks = new TimerTask[this.playerCount];
        fadeTimers = new Timer[this.playerCount];
        this.noteOrder = new int[this.noteCount]; // Currently all keys = Nr. of notes (12*7).
        // These are the default note values.
        for (int i = 0; i < this.noteCount; i++) {
            this.noteOrder[i] = i;
        }

        for (int i = 0; i < this.playerCount; i++) {
            fadeTimers[i] = new Timer();
        }

        for (int i = 0; i < 12; i++) {
            semitoneGains[i] = 1.0;
        }

        // The worker is created here but started only at the end, after the banks and handlers it
        // uses exist.
        worker = new Thread(this);
        handler = new Handler(Looper.getMainLooper());

        // Pre-create all note layers based on # of octaves.
        noteLevels = new double[noteCount];
        frequencies = new double[noteCount];
        startSamples = new long[playerCount][2];
        endSamples = new long[playerCount][2];
        // Each octave's base starts at 0.5 and doubles per octave, so entries 0, 12, 24 … 72 hold
        // 0.5, 1, 2 … 32.
        float octaveLevel = 0.5f;
        for (int o = 0; o < 7; o++) {
            int index = 12 * o;
            frequencies[index]  = octaveLevel;
            // Each key is built from an earlier key with either the one-step factor or the
            // two-step factor, which is its square. Entry index + k therefore always equals the
            // base times the one-step factor to the power k; for example, index + 7 is index + 5
            // times the two-step factor, so 5 + 2 steps.
            frequencies[index  + 1]  = frequencies[index] * 1.0594630943592953;
            frequencies[index  + 2]  = frequencies[index] * 1.122462048309373;
            frequencies[index  + 3]  = frequencies[index  + 2] * 1.0594630943592953;
            frequencies[index  + 4]  = frequencies[index  + 2] * 1.122462048309373;
            frequencies[index  + 5]  = frequencies[index  + 4] * 1.0594630943592953;
            frequencies[index  + 6]  = frequencies[index  + 5] * 1.0594630943592953;
            frequencies[index  + 7]  = frequencies[index  + 5] * 1.122462048309373; // G
            frequencies[index  + 8]  = frequencies[index  + 7] * 1.0594630943592953;
            frequencies[index  + 9]  = frequencies[index  + 7] * 1.122462048309373; // A
            frequencies[index  + 10] = frequencies[index  + 9] * 1.0594630943592953;
            frequencies[index  + 11] = frequencies[index  + 9] * 1.122462048309373; // B
            octaveLevel *= 2;
        }

        // pre-create some tables of all possible frequency-offset combinations
        primaryTables = new PatternBank[25]; // from -12 (1 octave below) to +12 (1 octave above)
        dualTables = new PatternBank[25];
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // PREF_PITCH holds the transpose slider's progress 0..24, which is the table index.
        this.pitchOffset = preferences.getInt("PREF_PITCH", 12);
        // Primary and dual banks are separate objects built from the same frequencies, so
        // populating the dual banks leaves the primary ones untouched.
        for (int i = 0; i < 25; i++) {
            primaryTables[i] = new PatternBank(i - 12, frequencies);
            dualTables[i] = new PatternBank(i - 12, frequencies);
        }

        postHandler = new Handler(Looper.getMainLooper());
        messageHandler = new Handler(Looper.getMainLooper());

        // busy is still false at this point, so the first load always starts on the worker thread.
        if(!busy)
            worker.start();
    }

    @Override
    public void onValuesChanged(final InstrumentPanel.MenuType id, float[] params) {
        if(id == InstrumentPanel.MenuType.MENU_TEMPO) {
            // params[0] contains the playbackSpeed (percent)
            // params[1] contains the pitch shift

            double tuningPercent = params[3];
            // Reference values outside 396..528 fall back to 440, which gives a ratio of 1; a
            // value of 432 gives 432/440 ≈ 0.982.
            if (tuningPercent < 396 || tuningPercent > 528) tuningPercent = 440;
            // This local variable shadows the static tuning field, so only MainActivity receives
            // the ratio.
            double tuning = tuningPercent/440.0;
            Log.v("CentShiftTempo", String.valueOf(tuning));
            MainActivity.setFrequencyShift(tuning);

            // A shift of -3 semitones selects bank 9, and +12 selects bank 24.
            int newIndex = (int)params[1] + 12;
            if(pitchOffset != newIndex) {
                // Reset the load state so that run() reloads all tables
                pitchOffset = newIndex;
                // The reload runs on its own thread and locks this object, so it waits for any
                // run() in progress before it clears the flags and loads again.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (PitchPlayer.this) {
                            PitchPlayer.setInitialized(PitchPlayer.this, false);
                            PitchPlayer.setLoaded(PitchPlayer.this,false);
                            PitchPlayer.setLastPlayedIndex(PitchPlayer.this, -1);
                            PitchPlayer.setLastDualIndex(PitchPlayer.this, -1);
                            PitchPlayer.instance.run();
                        }
                    }
                }).start();
            }
            // params[2] contains the transpose value (octaves)
            RhythmManager.instance.setTempoPercent((int)params[0]);
            // Octaves become semitones: 1 gives 12 and -0.5 gives -6. playNote adds this value to
            // each note to find the dual note.
            transpose = (int)(params[2] * 12);
        }

        else if(id == InstrumentPanel.MenuType.MENU_EQUALIZER) {
            MainActivity.setEqualizer(params[0], params[1], params[2]);
        }

        else if(id == InstrumentPanel.MenuType.MENU_FX) {
            MainActivity.setFX(params[0], params[1], params[2], params[3]);
        }

        else if(id == InstrumentPanel.MenuType.MENU_REVERB) {
            MainActivity.setReverb(params[0], params[1], params[2], params[3]);
        }

        else if(id == InstrumentPanel.MenuType.MENU_ECHO) {
            MainActivity.setEcho(params[0], params[1], params[2], params[3]);
        }
        else if(id == InstrumentPanel.MenuType.MENU_VOLUME) {
            volume = params[1];
            MainActivity.setRhythmVolume(params[0]);
            MainActivity.setInstrumentVolume(params[1]);
            MainActivity.setDualInstrumentVolume(params[2]);
            MainActivity.setPlaybackVolume(params[3]);
            MainActivity.setSoundVolume(params[4]);
        }
    }

    /**
     * Schedules one fade step timerDelay × 100 ms ahead, which is 100 ms at the default of 1. Each
     * step lowers both volumes by diff and dualDiff and schedules the next step, until the primary
     * volume reaches zero or neither volume can be set.
     */
    void scheduleFade(final int playerNo, final int dualIndex, final float startVolume, final float diff, final float dualStartVolume, final float dualDiff) {
        // Lets the anonymous task record the two setVolume results; the dual slot stays false when
        // no dual player is in range.
        final boolean[] results = {false, false};
        fadeTasks[playerNo] = new TimerTask() {
            @Override
            public void run() {
                float newVolume = startVolume - diff;
                float newDualVolume = dualStartVolume - dualDiff;
                // Example: a start of 0.9 with diff 0.1 gives 0.8, then 0.7, and so on until the
                // next value is no longer positive; both volumes are then set to 0.
                if(newVolume > 0)
                {
                    results[0] = MainActivity.setVolume(playerNo, newVolume);
                    if(dualIndex >= 0 && dualIndex < playerCount)
                        results[1] = MainActivity.setDualVolume(dualIndex, newDualVolume);
                    // When MainActivity accepts neither volume, the fade ends with -1 written for
                    // both; adjustVolumes returns early whenever it reads a negative volume.
                    if(!results[0] && !results[1]) {
                        MainActivity.setVolume(playerNo, -1);
                        if(dualIndex >= 0 && dualIndex < playerCount)
                            MainActivity.setDualVolume(dualIndex,-1);
                    }
                    else {
                        scheduleFade(playerNo, dualIndex, newVolume, diff, newDualVolume, dualDiff);
                    }
                }
                else {
                    MainActivity.setVolume(playerNo, 0);
                    if(dualIndex >= 0 && dualIndex < playerCount)
                        MainActivity.setDualVolume(dualIndex,0);
                }
            }
        };
        // If scheduling fails, for example on a cancelled Timer, a new Timer is made for this
        // player and the step is retried once; a second failure is ignored and the fade stops.
        try {
            fadeTimers[playerNo].schedule(fadeTasks[playerNo], (long)(timerDelay*100));
        }
        catch(Exception e) {
            try {
                fadeTimers[playerNo] = new Timer();
                fadeTimers[playerNo].schedule(fadeTasks[playerNo], (long)(timerDelay*100));
            }
            catch(Exception ex) {
            }
        }
    }

    // playNote: Play a note
    //              instrumentIndex: the instrument of the note
    //              dualInstrumentIndex: the dual instrument, -1 for none
    //              note: the index of the note being played (on the keyboard)
    //              volume: the volume of the note
    // Return value: the note and the dual note played.
    int[] playNote(int instrumentIndex, int dualInstrumentIndex, int note, float volume) {
        int[] indices = new int[2];
        // The field is updated before the busy check, so even a refused call changes the dual
        // instrument that later loads use.
        dualIndex = dualInstrumentIndex;
        // While run() is loading, nothing is played and both returned indices are -1.
        if(busy) {
            indices[0] = -1;
            indices[1] = -1;
            return indices;
        }
        float[] level = new float[] {0};
        float[] dualLevel = new float[] {0};

        // The dual note is the played note shifted by transpose and wrapped into the dual
        // instrument's key count, or into playerCount when there is no dual. Example: transpose
        // -12, note 5 and 48 keys give -7, which wraps to 41.
        int dualNote = transpose + note;
        int limit = playerCount;
        if(dualInstrumentIndex >= 0)
            limit = PianoView.instance.getOctavesFor(dualInstrumentIndex) * 12;
        // Only one limit is added, and Java's % keeps the sign, so a shift below -limit leaves
        // dualNote negative. The semitone check and the range check below then skip the dual level
        // and playback.
        if(dualNote < 0)
            dualNote += limit;

        dualNote = dualNote % limit;

        // The level is the bank factor for the current pitch shift times the gain of the note's
        // semitone; for example, note 26 uses semitoneGains[2].
        double factor = primaryTables[pitchOffset].valueAt(instrumentIndex, note);
        double dualFactor = 0;
        if(dualIndex != -1)
            dualFactor = dualTables[pitchOffset].valueAt(dualIndex, dualNote);
        lastNote = note;
        int semitone = note % 12;
        int dualSemitone = dualNote % 12;

        level[0] = (float)(factor * semitoneGains[semitone]);
        if(dualSemitone >= 0)
            dualLevel[0] = (float)(dualFactor * semitoneGains[dualSemitone]);

        MainActivity.onPlayPause(note, level[0], volume, true);
        if(dualIndex >= 0) {
            lastDualNote = dualNote;
            if(dualNote >= 0 && dualNote < playerCount)
                MainActivity.onPlayPauseDual(dualNote, dualLevel[0], volume, true);
        }
        else {
            lastDualNote = -1;
        }

        // Cancelling this note's pending fade step keeps an earlier release from fading the note
        // that just started.
        TimerTask task = fadeTasks[lastNote];
        if(null != task) {
            try { task.cancel(); } catch(Exception ex) { }
        }
        // lastNote equals note here, so each slot keeps its own index.
        noteOrder[note] = lastNote;
        indices[0] = lastNote; indices[1] = lastDualNote;
        return indices;
    }

    /**
     * Changes the dual instrument and reloads it. Passing the same value or -1 returns without a
     * reload. While busy, the thread is not started and the cleared flags wait for the next run().
     * Any exception is swallowed.
     */
    void selectNote(int nr) {
        try {
            if (dualIndex == nr) {
                return;
            }
            dualIndex = nr;
            if (nr == -1)
                return;
            loaded = false;
            initialized = false;
            worker = new Thread(this);
            if (!busy) {
                worker.start();
            }
        }
        catch(Exception ex) {}
    }

    /**
     * Ignored while busy or when the instrument is unchanged. Otherwise the flags are cleared so
     * run() refills every bank, the previous worker is interrupted, and a new worker is started.
     */
    void selectIndex(int newIndex) {
        if(busy || currentIndex == newIndex) {
            return;
        }
        loaded = false;
        initialized = false;
        currentIndex = newIndex;
        try {
            if (null != worker) {
                worker.interrupt();
                worker = null;
            }
        }
        catch(Exception ex) {
        }
        worker = new Thread(this);
        if(!busy) {
            worker.start();
        }
    }

    /**
     * stone is a semitone from 0 to 11, matching note % 12 in playNote. For example, a value of 2
     * gives 1 + 2 × 0.012918794724946616 ≈ 1.0258, and 0 restores 1.0.
     */
    public void setSemitoneGain(int stone, int value) {
        // scale the semitone's gain by the given number of tuning steps
        semitoneGains[stone] = 1.0 + value * tuningFactor;
    }

    /**
     * The given array itself is kept and is read by instrument index in run().
     */
    public void setMutedChannels(boolean[] channels) {
        enabled = channels;
    }

    /**
     * delay is counted in units of 100 ms per fade step.
     */
    public void setTimerDelay(float delay) {
        timerDelay = delay;
    }

    // -- start fading out the given note and its dual note
    void adjustVolumes(final int playerIndex, final int dualIndex) {
        // A negative player index means no note to fade, and reading a negative volume stops the
        // fade before it starts.
        if(playerIndex < 0)
            return;
        float vol = MainActivity.getVolume(playerIndex);
        float dualVol = MainActivity.getDualVolume(dualIndex);

        if(vol < 0 || dualVol < 0)
            return;

        // The first step is applied at once, and diff stays one tenth of the starting volume, so
        // the fade is linear: 0.8 becomes 0.72 now, then 0.64, 0.56 and so on at each timer step.
        final float newVolume = vol - (vol / 10f);
        final float diff = vol / 10f;
        final float newDualVolume = dualVol - (dualVol / 10f);
        final float dualDiff = dualVol / 10f;

        MainActivity.setVolume(playerIndex, newVolume);
        if(dualIndex >= 0 && dualIndex < playerCount)
            MainActivity.setDualVolume(dualIndex, newDualVolume);
        scheduleFade(playerIndex, dualIndex, newVolume, diff, newDualVolume, dualDiff);
    }

    @Override
    public synchronized void run() {
        busy = true;
        messageHandler.sendMessage(new Message());
        // All 25 primary banks, and the dual banks when a dual instrument is set, are refilled
        // only after initialized has been cleared.
        if(!initialized) {
            for (int i = 0; i < 25; i++) {
                primaryTables[i].populate(currentIndex);
            }
            if(dualIndex >= 0) {
                for (int i = 0; i < 25; i++) {
                    dualTables[i].populate(dualIndex);
                }
            }
            initialized = true;
            selectIndex(currentIndex);
        }
        // Samples are reopened only when the primary instrument changed since the last load; the
        // highlight update is posted because run() executes on a worker thread.
        if(lastPlayedIndex != currentIndex) {
            postHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(ControlPanel.instance != null)
                        ControlPanel.instance.highlightKeySecondary(getCurrentIndex(PitchPlayer.this));
                }
            });
            lastPlayedIndex = currentIndex;
            range = 12*7;
            if(PianoView.instance != null)
                range = PianoView.instance.getOctavesFor(currentIndex) * 12;

            for(int i = 0; i < noteCount; i++) {
                // Offsets above 24 are folded down one octave; for example, 30 becomes 18.
                if(pitchOffset > 24)
                    pitchOffset -= 12;
                // Notes without a sample in the bank are skipped. Each sample found is opened with
                // its start and end frames, its bank level and the dual flag set to false.
                Sample sample = primaryTables[pitchOffset].getSlot(currentIndex, i);
                if(sample != null) {
                    double muteVolume = primaryTables[pitchOffset].valueAt(currentIndex, i);
                    long[] frames = new long[] { sample.start, sample.end };
                    boolean isMuted = false;
                    // The mute flag comes from the primary instrument's entry; an array that is
                    // null or too short leaves the note unmuted.
                    if(enabled != null && enabled.length > currentIndex)
                        isMuted = enabled[currentIndex];
                    MainActivity.openSample(i, frames, muteVolume, false, isMuted);
                }
            }
        }

        // -- load the dual instrument, if required
        if(dualIndex != lastDualIndex && dualIndex >= 0) {
            lastDualIndex = dualIndex;
            for (int i = 0; i < 25; i++) {
                dualTables[i].populate(dualIndex);
            }
            for(int i = 0; i < noteCount; i++) {
                if(pitchOffset > 24)
                    pitchOffset -= 12;
                Sample sample = dualTables[pitchOffset].getSlot(dualIndex, i);
                if(sample != null) {
                    double muteVolume = dualTables[pitchOffset].valueAt(dualIndex, i);
                    long[] frames = new long[] { sample.start, sample.end };
                    boolean isMuted = false;
                    if(enabled != null && enabled.length > currentIndex)
                        isMuted = enabled[currentIndex];
                    MainActivity.openSample(i, frames, muteVolume, true, isMuted);
                }
            }

            lastPlayedIndex = currentIndex;
            lastDualIndex = dualIndex;
            loaded = true;
        }
        // Posted after loading, so the primary key highlight shows the instrument just loaded.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                if(ControlPanel.instance != null)
                    ControlPanel.instance.highlightKeyPrimary(getCurrentIndex(PitchPlayer.this));
            }
        });

        busy = false;
    }

    /**
     * Static accessors used by the anonymous classes and by the reload thread for pitch changes in
     * this file.
     */
    static int getCurrentIndex(PitchPlayer playerTableGroup) {
        return playerTableGroup.currentIndex;
    }

    static void setLoaded(PitchPlayer playerTableGroup, boolean val) {
        playerTableGroup.loaded = val;
    }
    static void setInitialized(PitchPlayer playerTableGroup, boolean val) {
        playerTableGroup.initialized = val;
    }

    static void setLastDualIndex(PitchPlayer playerTableGroup, int val) {
        playerTableGroup.lastDualIndex = val;
    }

    static void setLastPlayedIndex(PitchPlayer playerTableGroup, int val) {
        playerTableGroup.lastPlayedIndex = val;
    }

    /**
     * Sets the shared tuning ratio from a step count: 1 gives the initial 1.0129187947249467, 0
     * gives 1.0, and -1 gives about 0.9871.
     */
    static void setTuning(int sh) {
        shift = sh;
        tuning = 1.0 + shift*tuningFactor;
    }
}
