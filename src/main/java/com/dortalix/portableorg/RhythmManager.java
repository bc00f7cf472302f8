/*
 * Holds the built-in rhythm catalogue as an ordered list of LogEntry records tied to raw audio
 * resources, plus a separately filled list of display names that can be filtered by substring.
 * Playback is chosen by index: togglePlay opens the selected raw resource as a file descriptor and
 * hands its offset, length, the current tempo and the entry's start and end values to static
 * MainActivity methods. Whenever playback stops or fails to open, it tells ControlPanel.instance
 * to clear its list selection. Tempo and volume changes go to MainActivity in the same way. The
 * constructor stores itself in a static field, so the most recently built manager is the one other
 * code reaches.
 */
package com.dortalix.portableorg;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import java.util.ArrayList;

class RhythmManager {
    private final Context context;
    private boolean playing;
    /**
     * -1 means nothing is selected; otherwise it holds the rhythms position last passed to
     * togglePlay.
     */
    private int currentIndex;

    ArrayList<LogEntry> rhythms;
    ArrayList<String> names;
    /**
     * filteredNames and filteredIndices are kept parallel. Position k in filteredNames is the name
     * at names.get(filteredIndices.get(k)).
     */
    ArrayList<String> filteredNames;
    ArrayList<Integer> filteredIndices;
    /**
     * One slot per catalogue entry, in the same order as rhythms, copied from each entry's isDone
     * at construction.
     */
    boolean[] flags;
    int tempoPercent;

    int playPosition=0;
    /**
     * Playback rate multiplier derived from tempoPercent; 1.0 corresponds to 100 percent.
     */
    float tempo=1.0f;
    float volume=1.0f;

    /**
     * Static handle to the last constructed manager; each new construction overwrites it.
     */
    public static RhythmManager instance;

    /**
     * Two-slot buffer reused by every togglePlay call: slot 0 takes the resource's start offset
     * inside its file and slot 1 its length.
     */
    long[] fileRange;

    /**
     * Builds the catalogue in a fixed order. An entry's position in rhythms is the index that
     * togglePlay and flags use, so inserting or reordering entries shifts every later index. The
     * names list starts empty and is filled only through addName.
     */
    public RhythmManager(Context context) {
        // Published before anything else runs, so instance is set even before the catalogue is
        // built.
        instance = this;

        this.context = context;
        this.playing = false;
        this.currentIndex = -1;
        tempoPercent = 100;

        flags = new boolean[200];
        rhythms = new ArrayList<LogEntry>();
        names = new ArrayList<String>();
        filteredNames = new ArrayList<String>();
        filteredIndices = new ArrayList<Integer>();
        fileRange = new long[2];

        // LogEntry.count is static and shared by every manager; it is reset to 1 here before any
        // entry of this catalogue is constructed.
        LogEntry.count =1;
        // Built-in rhythms: raw resource, display name and optionally start and end values
        rhythms.add(new LogEntry(R.raw.alaturka_01, "Alaturka 01", 2927, 5854, false));
        rhythms.add(new LogEntry(R.raw.alaturka_02, "Alaturka 02", 2927, 5854, false));
        rhythms.add(new LogEntry(R.raw.alaturka_03, "Alaturka 03", 2927, 8781, false));
        rhythms.add(new LogEntry(R.raw.alaturka_04, "Alaturka 04", 2927, 5854, false));
        rhythms.add(new LogEntry(R.raw.alaturka_05, "Alaturka 05", 2965, 5920, false));
        rhythms.add(new LogEntry(R.raw.alaturka_06, "Alaturka 06", 2965, 5930, false));
        rhythms.add(new LogEntry(R.raw.alaturka_07, "Alaturka 07", 2965, 5930, false));
        rhythms.add(new LogEntry(R.raw.alaturka_08, "Alaturka 08", 2965, 5930, false));
        rhythms.add(new LogEntry(R.raw.alaturka_09, "Alaturka 09", 3526, 7052, false));
        rhythms.add(new LogEntry(R.raw.alaturka_10, "Alaturka 10", 1761, 5283, false));
        rhythms.add(new LogEntry(R.raw.alaturka_11, "Alaturka 11", 1764, 5292, false));
        rhythms.add(new LogEntry(R.raw.tsm01, "TSM01", 1945, 5840, false));
        rhythms.add(new LogEntry(R.raw.tsm02, "TSM02", 1940, 5830, false));
        rhythms.add(new LogEntry(R.raw.tsm03, "TSM03", 1940, 5820, false));
        rhythms.add(new LogEntry(R.raw.tsm04, "TSM04", 974, 5844, false));
        rhythms.add(new LogEntry(R.raw.tsm05, "TSM05", 1932, 5864, false));
        rhythms.add(new LogEntry(R.raw.tsm06, "TSM06", 1935, 5870, false));
        rhythms.add(new LogEntry(R.raw.tsm07, "TSM07", 3932, 11796, false));
        rhythms.add(new LogEntry(R.raw.tsm08, "TSM08", 1967, 3934, false));
        // Entries built from only a resource and a name carry whatever start and end values
        // LogEntry's two-argument constructor assigns, and togglePlay passes those on unchanged.
        rhythms.add(new LogEntry(R.raw.ciftetelli_01, "Ciftetelli 01"));
        rhythms.add(new LogEntry(R.raw.ciftetelli_02, "Ciftetelli 02", 2830, 8460, false));
        rhythms.add(new LogEntry(R.raw.ciftetelli_03, "Ciftetelli 03", 2830, 8460, false));
        rhythms.add(new LogEntry(R.raw.ciftetelli_04, "Ciftetelli 04"));
        rhythms.add(new LogEntry(R.raw.thm_01, "THM 01", 2368, 7104, false));
        rhythms.add(new LogEntry(R.raw.thm_02, "THM 02", 866, 3232, false));
        rhythms.add(new LogEntry(R.raw.arabic_01, "Arab01", 1829, 5487, false));
        rhythms.add(new LogEntry(R.raw.arabic_02, "Arab02", 1830, 5487, false));
        rhythms.add(new LogEntry(R.raw.arabic_03, "Arab03", 831, 2662, false));
        rhythms.add(new LogEntry(R.raw.arabic_04, "Arab04", 850, 2670, false));
        rhythms.add(new LogEntry(R.raw.arabic_05, "Arab05", 831, 2662, false));
        rhythms.add(new LogEntry(R.raw.arabic_06, "Arab06", 845, 2685, false));
        rhythms.add(new LogEntry(R.raw.arabic_07, "Arab07", 1099, 3298, false));
        rhythms.add(new LogEntry(R.raw.arabic_08, "Arab08", 2205, 4410, false));
        rhythms.add(new LogEntry(R.raw.arabic_09, "Arab09", 1202, 3404, false));
        rhythms.add(new LogEntry(R.raw.vahde_01, "Vahde 01", 2393, 4810, false));
        rhythms.add(new LogEntry(R.raw.vahde_02, "Vahde 02", 3074, 12296, false));
        rhythms.add(new LogEntry(R.raw.vahde_03, "Vahde 03", 3076, 12304, false));
        rhythms.add(new LogEntry(R.raw.vahde_04, "Vahde 04", 3076, 12304, false));
        rhythms.add(new LogEntry(R.raw.vahde_05, "Vahde 05", 3075, 12300, false));
        rhythms.add(new LogEntry(R.raw.vahde_06, "Vahde 06"));
        rhythms.add(new LogEntry(R.raw.folkvahde_01, "Halk Vahde 01", 1927, 5781, false));
        rhythms.add(new LogEntry(R.raw.folkvahde_02, "Halk Vahde 02", 1927, 5781, false));
        rhythms.add(new LogEntry(R.raw.folkvahde_03, "Halk Vahde 03", 1927, 5781, false));
        rhythms.add(new LogEntry(R.raw.folkvahde_04, "Halk Vahde 04", 1927, 5781, false));
        rhythms.add(new LogEntry(R.raw.rhythm_5_8_01, "5/8 01"));
        rhythms.add(new LogEntry(R.raw.rhythm_5_8_02, "5/8 02"));
        rhythms.add(new LogEntry(R.raw.rhythm_5_8_03, "5/8 03", 2390, 5800, false));
        rhythms.add(new LogEntry(R.raw.rhythm_5_8_04, "5/8 04", 2400, 5800, false));
        rhythms.add(new LogEntry(R.raw.rhythm_5_8_05, "5/8 05", 2400, 5800, false));
        rhythms.add(new LogEntry(R.raw.rhythm_5_8_new_01, "5/8 New 01", 1700, 4000, false));
        rhythms.add(new LogEntry(R.raw.rhythm_5_8_new_02, "5/8 New 02", 1500, 3780, false));
        rhythms.add(new LogEntry(R.raw.rhythm_5_8_new_03, "5/8 New 03", 2300, 4600, false));
        rhythms.add(new LogEntry(R.raw.rhythm_5_8_new_04, "5/8 New 04", 2300, 4600, false));
        rhythms.add(new LogEntry(R.raw.rhythm_5_8_new_05, "5/8 New 05", 2937, 5874, false));
        rhythms.add(new LogEntry(R.raw.rhythm_5_8_new_06, "5/8 New 06", 2937, 5874, false));
        rhythms.add(new LogEntry(R.raw.rhythm_5_8_new_07, "5/8 New 07", 2937, 5874, false));
        rhythms.add(new LogEntry(R.raw.rhythm_5_8_new_08, "5/8 New 08", 2937, 5874, false));
        rhythms.add(new LogEntry(R.raw.rhythm_7_8_01, "7/8 01", 0, 0, false));
        rhythms.add(new LogEntry(R.raw.rhythm_7_8_02, "7/8 02", 1614, 4842, false));
        rhythms.add(new LogEntry(R.raw.rhythm_7_8_03, "7/8 03", 1614, 4842, false));
        rhythms.add(new LogEntry(R.raw.rhythm_7_8_04, "7/8 04", 1615, 4845, false));
        rhythms.add(new LogEntry(R.raw.rhythm_7_8_05, "7/8 05", 1615, 4845, false));
        rhythms.add(new LogEntry(R.raw.rhythm_7_8_06, "7/8 06"));
        rhythms.add(new LogEntry(R.raw.rhythm_7_8_07, "7/8 07"));
        rhythms.add(new LogEntry(R.raw.rhythm_7_8_krdnz_01, "7/8 Krdnz 01", 821, 4926, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_7_8_krdnz_02, "7/8 Krdnz 02", 820, 4920, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_7_8_krdnz_03, "7/8 Krdnz 03", 829, 2460, false) );

        rhythms.add(new LogEntry(R.raw.rhythm_2_4, "2/4"));
        rhythms.add(new LogEntry(R.raw.rythm_2_4_01, "2/4 01", 1221, 3663, false) );
        rhythms.add(new LogEntry(R.raw.rythm_2_4_02, "2/4 02", 1221, 8547, false) );
        rhythms.add(new LogEntry(R.raw.rythm_2_4_03, "2/4 03", 1221, 7326, false) );
        rhythms.add(new LogEntry(R.raw.rythm_2_4_04, "2/4 04", 1221, 8547, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_3_4_01, "3/4 01", 2428, 9700, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_3_4_02, "3/4 02", 2428, 4850, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_3_4_03, "3/4 03", 2428, 4850, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_3_4_04, "3/4 04", 2428, 4850, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_3_4_v_01, "3/4 v01", 2287, 4574, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_3_4_v_02, "3/4 v02", 2287, 4574, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_3_4_v_03, "3/4 v03", 2287, 4574, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_3_4_v_04, "3/4 v04", 2287, 4574, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_3_4_y_01, "3/4 y01", 2398, 4800, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_3_4_y_02, "3/4 y02", 2400, 4798, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_3_4_y_03, "3/4 y03", 2398, 4800, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_3_4_y_04, "3/4 y04", 2398, 4800, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_6_8, "6/8"));
        rhythms.add(new LogEntry(R.raw.rhythm_6_8_halk_01, "6/8 Halk 01", 3414, 6828, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_6_8_halk_02, "6/8 Halk 02", 3414, 6828, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_6_8_slow_01, "6/8 Slow 01", 2336, 4672, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_6_8_slow_02, "6/8 Slow 02", 2336, 4672, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_6_8_slow_03, "6/8 Slow 03", 2336, 7008, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_6_8_slow_04, "6/8 Slow 04"));
        rhythms.add(new LogEntry(R.raw.rhythm_6_8_halay_01, "6/8 Halay 01", 1016, 7112, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_6_8_halay_02, "6/8 Halay 02", 1016, 7112, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_6_8_halay_03, "6/8 Halay 03", 1016, 3048, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_6_8_halay_04, "6/8 Halay 04", 1016, 3048, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_9_8_01, "9/8 01", 1862, 5586, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_9_8_02, "9/8 02", 1862, 5586, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_9_8_03, "9/8 03", 1862, 5586, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_9_8_04, "9/8 04", 1862, 5586, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_9_8_05, "9/8 05", 3102, 5102, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_9_8_06, "9/8 06", 900, 2900, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_9_8_07, "9/8 07", 0, 2000, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_9_8_08, "9/8 08", 1350, 3330, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_9_8_09, "9/8 09", 1350, 3460, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_12_8_01, "12/8 01"));
        rhythms.add(new LogEntry(R.raw.rhythm_12_8_02, "12/8 02"));
        rhythms.add(new LogEntry(R.raw.rhythm_12_8_03, "12/8 03"));
        rhythms.add(new LogEntry(R.raw.rhythm_12_8_04, "12/8 04"));
        rhythms.add(new LogEntry(R.raw.rhythm_10_8_aksak, "10/8 Aksak", 90, 6530, false) );
        rhythms.add(new LogEntry(R.raw.oyun_havalari_01, "Oyun H. 01", 1278, 3834, false) );
        rhythms.add(new LogEntry(R.raw.oyun_havalari_02, "Oyun H. 02", 1278, 3834, false) );
        rhythms.add(new LogEntry(R.raw.oyun_havalari_03, "Oyun H. 03", 1278, 3834, false) );
        rhythms.add(new LogEntry(R.raw.oyun_havalari_04, "Oyun H. 04", 1278, 3834, false) );
        rhythms.add(new LogEntry(R.raw.oyun_havalari_05, "Oyun H. 05", 1278, 3834, false) );
        rhythms.add(new LogEntry(R.raw.oyun_havalari_06, "Oyun H. 06", 1566, 4698, false) );
        rhythms.add(new LogEntry(R.raw.oyun_havalari_07, "Oyun H. 07", 1449, 3898, false) );
        rhythms.add(new LogEntry(R.raw.oyun_havalari_08, "Oyun H. 08", 1000, 3500, false) );
        rhythms.add(new LogEntry(R.raw.oyun_havalari_09, "Oyun H. 09", 1278, 3834, false) );
        rhythms.add(new LogEntry(R.raw.halay_01, "Halay 01", 998, 2994, false) );
        rhythms.add(new LogEntry(R.raw.halay_02, "Halay 02", 998, 2994, false) );
        rhythms.add(new LogEntry(R.raw.halay_03, "Halay 03", 998, 2994, false) );
        rhythms.add(new LogEntry(R.raw.pop01, "Pop01", 1924, 5772, false) );
        rhythms.add(new LogEntry(R.raw.pop02, "Pop02", 930, 2860, false) );
        rhythms.add(new LogEntry(R.raw.slow_pop, "Slow"));
        rhythms.add(new LogEntry(R.raw.slow_pop01, "Slow 01", 1624, 4860, false) );
        rhythms.add(new LogEntry(R.raw.slow_pop02, "Slow 02", 1620, 9720, false) );
        rhythms.add(new LogEntry(R.raw.slow_pop03, "Slow 03", 1620, 6480, false) );
        rhythms.add(new LogEntry(R.raw.popp, "Slow Pop"));
        rhythms.add(new LogEntry(R.raw.drum, "Drum"));
        rhythms.add(new LogEntry(R.raw.mehter, "Mehter"));
        rhythms.add(new LogEntry(R.raw.thm, "THM 4/4"));
        rhythms.add(new LogEntry(R.raw.bendir, "Bendir"));
        rhythms.add(new LogEntry(R.raw.rhythm_5_16_01, "5/16 Krdnz 01", 2000, 4300, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_5_16_02, "5/16 Krdnz 02", 2000, 4300, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_5_16_03, "5/16 Krdnz 03", 2000, 4300, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_5_16_04, "5/16 Krdnz 04", 2000, 4300, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_01, "Azeri 01", 1057, 7399, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_02, "Azeri 02", 1057, 7399, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_03, "Azeri 03", 1057, 7399, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_04, "Azeri 04", 1057, 7399, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_2_01, "Azeri2 01", 945, 3780, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_2_02, "Azeri2 02", 945, 6615, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_2_03, "Azeri2 03", 945, 6615, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_2_04, "Azeri2 04", 945, 2835, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_6_8_01, "6/8 Azeri 01", 937, 6559, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_6_8_02, "6/8 Azeri 02", 937, 6559, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_6_8_03, "6/8 Azeri 03", 1875, 5625, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_6_8_04, "6/8 Azeri 04", 936, 4680, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_6_8_05, "6/8 Azeri 05"));
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_6_8_06, "6/8 Azeri 06"));
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_12_8, "12/8 Azeri"));
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_1611_01, "Azeri New 01"));
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_1611_02, "Azeri New 02"));
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_1611_03, "Azeri New 03"));
        rhythms.add(new LogEntry(R.raw.rhythm_azeri_1611_04, "Azeri New 04"));
        rhythms.add(new LogEntry(R.raw.rhythm_kafkas_01, "Kafkas 01", 1518, 4554, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_kafkas_02, "Kafkas 02", 1518, 4554, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_kafkas_03, "Kafkas 03", 1518, 4554, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_kafkas_04, "Kafkas 04", 1518, 4554, false) );
        rhythms.add(new LogEntry(R.raw.rhythm_beats_01, "Drum Beat 01"));
        rhythms.add(new LogEntry(R.raw.rhythm_beats_02, "Drum Beat 02"));
        rhythms.add(new LogEntry(R.raw.rhythm_beats_03, "Drum Beat 03"));
        rhythms.add(new LogEntry(R.raw.rhythm_beats_04, "Drum Beat 04"));
        rhythms.add(new LogEntry(R.raw.rhythm_beats_05, "Drum Beat 05"));
        rhythms.add(new LogEntry(R.raw.rhythm_beats_06, "Drum Beat 06"));
        rhythms.add(new LogEntry(R.raw.rhythm_beats_07, "Drum Beat 07"));
        rhythms.add(new LogEntry(R.raw.rhythm_beats_08, "Drum Beat 08"));
        rhythms.add(new LogEntry(R.raw.rhythm_hiphop_01, "Hip Hop 01"));
        rhythms.add(new LogEntry(R.raw.rhythm_hiphop_02, "Hip Hop 02"));
        rhythms.add(new LogEntry(R.raw.rhythm_hiphop_03, "Hip Hop 03"));
        rhythms.add(new LogEntry(R.raw.rhythm_hiphop_04, "Hip Hop 04"));
        rhythms.add(new LogEntry(R.raw.rhythm_popdrum_01, "Pop Drum 01"));
        rhythms.add(new LogEntry(R.raw.rhythm_popdrum_02, "Pop Drum 02"));
        rhythms.add(new LogEntry(R.raw.rhythm_popdrum_03, "Pop Drum 03"));
        rhythms.add(new LogEntry(R.raw.rhythm_popdrum_04, "Pop Drum 04"));
        rhythms.add(new LogEntry(R.raw.rhythm_popdrum_05, "Pop Drum 05"));
        rhythms.add(new LogEntry(R.raw.rhythm_popdrum_06, "Pop Drum 06"));
        rhythms.add(new LogEntry(R.raw.rhythm_popdrum_07, "Pop Drum 07"));
        rhythms.add(new LogEntry(R.raw.rhythm_popdrum_08, "Pop Drum 08"));
        rhythms.add(new LogEntry(R.raw.rhythm_popdrum_09, "Pop Drum 09"));
        rhythms.add(new LogEntry(R.raw.rhythm_popdrum_10, "Pop Drum 10"));
        rhythms.add(new LogEntry(R.raw.bbc_theme_01, "BBC Theme 01"));
        rhythms.add(new LogEntry(R.raw.bbc_theme_02, "BBC Theme 02"));
        rhythms.add(new LogEntry(R.raw.bbc_theme_03, "BBC Theme 03"));

        // flags has a fixed length of 200, so the catalogue must stay at or below 200 entries or
        // this copy throws ArrayIndexOutOfBoundsException during construction.
        for (int i = 0; i < rhythms.size(); i++) {
            LogEntry le = rhythms.get(i);
            flags[i] = le.isDone();
        }
    }

    /**
     * Appends only to names; rhythms is not touched, and nothing here ties a name's position to a
     * rhythms position.
     */
    public void addName(String name) {
        names.add(name);
    }

    /**
     * Rebuilds both filtered lists from scratch on each call with a case-insensitive substring
     * test. For example, with names "Halay 01", "Pop01", "Slow" and filter "LO", only "slow"
     * contains "lo", so filteredIndices becomes [2] and filteredNames becomes ["Slow"]. An empty
     * filter matches every name, and a null filter throws NullPointerException.
     */
    public ArrayList<String> filterNames(String filterBase) {
        filteredNames.clear();
        filteredIndices.clear();
        // Both the filter and each name are lower-cased so that matching ignores case on either
        // side.
        filterBase = filterBase.toLowerCase();
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            if (name.toLowerCase().contains(filterBase)) {
                filteredIndices.add(i);
                filteredNames.add(name);
            }
        }
        // Returns the manager's own list object rather than a new one, so a caller holding it sees
        // its contents replaced by the next filterNames call.
        return filteredNames;
    }

    /**
     * Maps a position in the last filtered result back to its index in names. It throws
     * IndexOutOfBoundsException when i is past the end of that result.
     */
    public int getFilteredIndex(int i) {
        return filteredIndices.get(i);
    }

    /**
     * Hands out the internal array itself, so any writes by a caller change the manager's flags.
     */
    public boolean[] getFlags(){
        return flags;
    }

    /**
     * Resets the index map to the identity, 0 through names.size() minus 1, so that
     * getFilteredIndex(i) returns i. It returns names itself, and filteredNames keeps whatever the
     * previous filterNames call put there.
     */
    public ArrayList<String> resetFilter(){
        filteredIndices.clear();
        for(int i=0; i<names.size(); i++ ){
            filteredIndices.add(i);
        }
        return names;
    }

    /**
     * Returns true only when a new rhythm's resource was opened and handed to MainActivity.
     * Calling it with the current index stops playback instead and returns false.
     * ControlPanel.instance and MainActivity.This must both be set before the call, since each
     * path dereferences one or both.
     */
    public boolean togglePlay(int rhythmIndex) {
        // Selecting the rhythm that is already playing stops it
        if (currentIndex == rhythmIndex) {
            currentIndex = -1;
            ControlPanel.instance.updateListSelection(-1);
            MainActivity.stopRhythm(false);
            return false;
        }
        // currentIndex takes the new index before the file is opened. A later call with the same
        // index therefore takes the stop branch even if opening failed here.
        currentIndex = rhythmIndex;
        // This lookup sits outside the try, so an index outside rhythms throws
        // IndexOutOfBoundsException to the caller instead of returning false.
        LogEntry le = rhythms.get(rhythmIndex);
        if(le==null)
            return false;
        int id = le.getId();
        try {
            // Raw resources are opened as a descriptor into the app package rather than as a
            // separate file. Resources throws NotFoundException when the resource cannot be opened
            // this way, and the catch below handles that.
            AssetFileDescriptor afd = MainActivity.This.getResources().openRawResourceFd(id);
            if(afd!=null) {
                // Offset and length locate the audio bytes inside the descriptor's file;
                // MainActivity receives both through the shared fileRange array.
                fileRange[0] = afd.getStartOffset();
                fileRange[1] = afd.getLength();
                // Tempo is the multiplier last set by setTempoPercent, 1.0 until then, and the
                // flag state is read from ControlPanel at the moment playback starts.
                MainActivity.openStartPlayingRhythm(fileRange, tempo, le.getStartValue(), le.getEndValue(), ControlPanel.instance.isFlagEnabled());
                playing = true;
                return true;
            }
            // A null descriptor clears the list selection but leaves currentIndex at the new
            // index.
            ControlPanel.instance.updateListSelection(-1);
            return false;
        } catch (Exception e) {
            ControlPanel.instance.updateListSelection(-1);
            return false;
        }
    }

    /**
     * The integer percent is divided by a float literal, so there is no integer truncation: 80
     * gives a tempo of 0.8f and 125 gives 1.25f. With 100.0 replaced by 100, 80 would yield 0. The
     * new multiplier applies to the current playback through MainActivity.setTempo and to later
     * togglePlay calls through the tempo field.
     */
    void setTempoPercent(int tempoPercent){
        this.tempoPercent = tempoPercent;
        ControlPanel.instance.setVolume(tempoPercent);
        this.tempo = tempoPercent/100.0f;
        MainActivity.setTempo(this.tempo);
    }

    /**
     * Stores the level and forwards it unchanged to MainActivity; no range check is applied here.
     */
    void setVolume(float volume){
        this.volume = volume;
        MainActivity.setRhythmVolume(volume);
    }

    void stop(int pos) {
        // playing and currentIndex are cleared before the calls that can throw, so they reset even
        // when stopping fails.
        playing = false;
        currentIndex = -1;
        try {
            MainActivity.stopRhythm(true);
            ControlPanel.instance.updateListSelection(-1);
        } catch (Exception e) {
            // An exception skips the rest of the method, so the list selection update may not
            // happen and playPosition keeps its old value.
            return;
        }
        // Reached only when both calls in the try succeed.
        playPosition = 0;
    }

}
