/*
 * Builds a fixed array of Instrument objects, one per slot up to MainActivity.MaxInstrCount, plus
 * a map from integer keys to AssetFileDescriptor objects, and publishes the most recently built
 * bank through a static field. The constructor creates every Instrument up front with the same
 * frequency array, so no slot is null afterwards, but a slot has had neither setMode nor addSample
 * called on it until populate runs for that instrument number. populate applies the bank's tuning
 * mode to one slot and registers a hard-coded list of offset and integer pairs through addSample.
 * getSlot and valueAt read back by delegating to the slot's Instrument, while putDescriptor and
 * getDescriptor fill and read the descriptor map on their own, without touching any slot.
 */
package com.dortalix.portableorg;

import android.content.res.AssetFileDescriptor;

import java.util.HashMap;

/**
 * The expected order of use is to construct the bank, call populate for each instrument number
 * that will be played, and only then call getSlot or valueAt. A query made before populate reaches
 * an Instrument that has had no mode and no samples applied by this class.
 */
public class PatternBank {
    /**
     * Fixed-length array sized once in the constructor. Its index is an instrument number, and
     * populate, getSlot and valueAt all use the caller's number directly as that index, with
     * different amounts of bounds checking.
     */
    private Instrument[] slots;

    /**
     * Kept so the constructor can hand the same reference to every Instrument it creates; no other
     * method in this class reads it.
     */
    private double[] frequencies;
    /**
     * Package-private map from an Integer key to a descriptor. putDescriptor only ever adds
     * entries, so once a key holds a non-null descriptor it keeps it for the life of the bank.
     */
    HashMap<Integer, AssetFileDescriptor> fileDescriptors;
    /**
     * Tuning mode captured at construction and applied to a slot each time populate runs for it.
     * Changing this field later affects only the slots populated afterwards.
     */
    int mode;

    /**
     * Set by the constructor, so it refers to whichever PatternBank was built most recently.
     * Building a second bank replaces the reference, but the earlier object keeps its own slots
     * and map.
     */
    public static PatternBank instance;

    /**
     * tuningMode is only stored here and reaches the slots later through populate. frequencies is
     * not checked and goes unchanged to every Instrument constructor.
     */
    public PatternBank(int tuningMode, double[] frequencies){
        // Assigned before any field is set, so for the next few statements instance points at an
        // object whose slots and fileDescriptors are still null.
        instance = this;
        this.frequencies = frequencies;
        this.mode = tuningMode;
        // The length comes from MainActivity.MaxInstrCount when the bank is built. A zero length
        // gives an empty array: the loop below then runs no times, valueAt returns 0.0 for every
        // slot number, and getSlot or populate throw ArrayIndexOutOfBoundsException when they
        // index the array.
        this.slots = new Instrument[MainActivity.MaxInstrCount];
        // Starts empty; descriptors arrive only through putDescriptor.
        fileDescriptors = new HashMap<>();

        // Gives every index a new Instrument, so slots[i] is non-null for each valid i and the
        // null checks in valueAt and getSlot pass for any in-range number. Example: with a length
        // of 3 this builds three separate Instrument objects, each constructed with the same
        // frequencies reference.
        for(int i = 0; i <  this.slots.length; i++)
            this.slots[i] = new Instrument(this.frequencies);

    }

    /**
     * Returns the slot Instrument's value for frequencyIndex, or 0.0 when slotNumber is negative,
     * at or past slots.length, or names a null slot. Example: with 65 slots, valueAt(70, 5) and
     * valueAt(-1, 5) both return 0.0 without calling any Instrument. frequencyIndex is not checked
     * here; Instrument.valueAt decides what an out-of-range index yields.
     */
    public double valueAt(int slotNumber, int frequencyIndex){
        // The tests are ordered so the array is indexed only after both bounds pass. Java's &&
        // stops at the first false, so slotNumber = -1 never reaches slots[-1].
        if(slotNumber >= 0 && slotNumber < slots.length  && slots[slotNumber] != null)
            return slots[slotNumber].valueAt(frequencyIndex);

        // The same 0.0 can come back from a valid slot whose Instrument returns 0.0, so a caller
        // cannot tell a rejected slot number from a real zero by the value alone.
        return 0.0;
    }

    /**
     * A plain map lookup that returns null both for a key that was never stored and for a key
     * stored with a null descriptor. A null sampleId is an allowed HashMap key and looks up the
     * null-key entry.
     */
    public AssetFileDescriptor getDescriptor(Integer sampleId){
        return fileDescriptors.get(sampleId);
    }

    /**
     * Turns a target number and octave into an offset by subtracting 24 and then twelve per
     * octave; a negative octave adds twelve per step instead. Traced examples: (55, 2) gives 55 -
     * 24 - 24 = 7, (53, 0) gives 29, and (26, -1) gives 26 - 24 + 12 = 14. A small target with a
     * high octave gives a negative result, and getSlot returns null for any negative index.
     */
    int toPitchOffset(int target, int octave){
        return (target - 24 - (octave * 12));
    }

    /**
     * Delegates to the slot's Instrument.getSample and returns null for a negative frequencyIndex
     * or a negative instrument. Unlike valueAt it does not compare instrument with slots.length,
     * so callers must keep instrument below that length or Java throws
     * ArrayIndexOutOfBoundsException at the slot access. Example: after populate(3), getSlot(3,
     * 12) asks slot 3 for the sample stored under 12, while getSlot(3, -1) returns null before any
     * slot is touched.
     */
    public InstrumentSample getSlot(int instrument, int frequencyIndex){
        // Both guards return null before any array access, so a negative frequencyIndex never
        // reaches getSample, even for a valid slot.
        if (frequencyIndex < 0) {
            return null;
        }

        // Returning null here keeps slots[-1] from being evaluated, which would throw. There is no
        // matching test for the upper end of the array.
        if (instrument < 0) {
            return null;
        }

        // True for every in-range number after construction, since the constructor fills each slot
        // and nothing in this class writes null back. The test turns a null slot into a null
        // result instead of a NullPointerException.
        if(slots[instrument] != null) {
            return slots[instrument].getSample(frequencyIndex);
        }

        // Reached only for a null slot at a valid, non-negative index.
        return null;
    }

    // Maps the note offsets of one instrument to its raw sample resources.
    void populate(int instrumentNumber) {
        // A negative number is sent to slot 0 for the setMode call only; the switch below still
        // tests the original instrumentNumber, which matches no case when negative. Example:
        // populate(-4) sets the mode on slot 0 and adds no samples. A number at or past
        // slots.length is not clamped and throws ArrayIndexOutOfBoundsException on the next line.
        int instrument = instrumentNumber < 0 ? 0 : instrumentNumber;

        // The mode is applied before any sample is added and on every call, so running populate
        // again for the same number also reapplies whatever mode the bank holds at that moment.
        slots[instrument].setMode(mode);
        // Each case registers one instrument's offsets through addSample and ends with break.
        // There is no default branch, so a number above 64 gets the mode and nothing else. A case
        // n is reachable only when n is below slots.length, because slots[n] has already been
        // indexed by the setMode call.
        switch (instrumentNumber) {
            // Twenty-eight offsets from 0 to 81, evenly three apart (0, 3, 6 and so on up to 81).
            // No other case steps by a fixed three, and no other case covers as wide a span.
            case 0:
                slots[instrument].addSample(0, 2131887137);
                slots[instrument].addSample(3, 2131887144);
                slots[instrument].addSample(6, 2131887151);
                slots[instrument].addSample(9, 2131887130);
                slots[instrument].addSample(12, 2131887138);
                slots[instrument].addSample(15, 2131887145);
                slots[instrument].addSample(18, 2131887152);
                slots[instrument].addSample(21, 2131887131);
                slots[instrument].addSample(24, 2131887139);
                slots[instrument].addSample(27, 2131887146);
                slots[instrument].addSample(30, 2131887153);
                slots[instrument].addSample(33, 2131887132);
                slots[instrument].addSample(36, 2131887140);
                slots[instrument].addSample(39, 2131887147);
                slots[instrument].addSample(42, 2131887154);
                slots[instrument].addSample(45, 2131887133);
                slots[instrument].addSample(48, 2131887141);
                slots[instrument].addSample(51, 2131887148);
                slots[instrument].addSample(54, 2131887155);
                slots[instrument].addSample(57, 2131887134);
                slots[instrument].addSample(60, 2131887142);
                slots[instrument].addSample(63, 2131887149);
                slots[instrument].addSample(66, 2131887156);
                slots[instrument].addSample(69, 2131887135);
                slots[instrument].addSample(72, 2131887143);
                slots[instrument].addSample(75, 2131887150);
                slots[instrument].addSample(78, 2131887157);
                slots[instrument].addSample(81, 2131887136);
                // Without this break, execution would fall into case 1 and add its ten offsets to
                // slot 0 as well. Every case below ends with a break for the same reason, the last
                // one included.
                break;
            // Ten offsets from 16 to 62 with uneven gaps of 7, 3, 6, 6, 3, 6, 5, 5 and 5. Offsets
            // between the listed values get no call here.
            case 1:
                slots[instrument].addSample(16, 2131887126);
                slots[instrument].addSample(23, 2131887121);
                slots[instrument].addSample(26, 2131887123);
                slots[instrument].addSample(32, 2131887129);
                slots[instrument].addSample(38, 2131887124);
                slots[instrument].addSample(41, 2131887128);
                slots[instrument].addSample(47, 2131887122);
                slots[instrument].addSample(52, 2131887127);
                slots[instrument].addSample(57, 2131887120);
                slots[instrument].addSample(62, 2131887125);
                break;
            // Twenty-two offsets from 9 to 45 that follow the repeating gap cycle 2, 1, 2, 2, 2,
            // 1, 2. The cycle adds up to 12, so 9, 21, 33 and 45 are each twelve apart and the
            // cycle restarts at each of them.
            case 2:
                slots[instrument].addSample(9, 2131886915);
                slots[instrument].addSample(11, 2131886916);
                slots[instrument].addSample(12, 2131886917);
                slots[instrument].addSample(14, 2131886918);
                slots[instrument].addSample(16, 2131886919);
                slots[instrument].addSample(18, 2131886920);
                slots[instrument].addSample(19, 2131886921);
                slots[instrument].addSample(21, 2131886922);
                slots[instrument].addSample(23, 2131886923);
                slots[instrument].addSample(24, 2131886924);
                slots[instrument].addSample(26, 2131886925);
                slots[instrument].addSample(28, 2131886926);
                slots[instrument].addSample(30, 2131886927);
                slots[instrument].addSample(31, 2131886928);
                slots[instrument].addSample(33, 2131886929);
                slots[instrument].addSample(35, 2131886930);
                slots[instrument].addSample(36, 2131886931);
                slots[instrument].addSample(38, 2131886932);
                slots[instrument].addSample(40, 2131886933);
                slots[instrument].addSample(42, 2131886934);
                slots[instrument].addSample(43, 2131886935);
                slots[instrument].addSample(45, 2131886936);
                break;
            // Twenty-one offsets from 0 to 35 using the gap cycle 2, 2, 1, 2, 2, 2, 1, which also
            // sums to 12, so 0, 12 and 24 all appear. Cases 8, 10 and 14 reuse this offset
            // sequence, with 8 and 14 running it on to 47.
            case 3:
                slots[instrument].addSample(0, 2131886895);
                slots[instrument].addSample(2, 2131886898);
                slots[instrument].addSample(4, 2131886901);
                slots[instrument].addSample(5, 2131886904);
                slots[instrument].addSample(7, 2131886907);
                slots[instrument].addSample(9, 2131886889);
                slots[instrument].addSample(11, 2131886892);
                slots[instrument].addSample(12, 2131886896);
                slots[instrument].addSample(14, 2131886899);
                slots[instrument].addSample(16, 2131886902);
                slots[instrument].addSample(17, 2131886905);
                slots[instrument].addSample(19, 2131886908);
                slots[instrument].addSample(21, 2131886890);
                slots[instrument].addSample(23, 2131886893);
                slots[instrument].addSample(24, 2131886897);
                slots[instrument].addSample(26, 2131886900);
                slots[instrument].addSample(28, 2131886903);
                slots[instrument].addSample(29, 2131886906);
                slots[instrument].addSample(31, 2131886909);
                slots[instrument].addSample(33, 2131886891);
                slots[instrument].addSample(35, 2131886894);
                break;
            // Five offsets computed with octave 2, which subtracts 48 in all: 55 gives 7, 59 gives
            // 11, 64 gives 16, 67 gives 19 and 71 gives 23.
            case 4:
                slots[instrument].addSample(toPitchOffset(55, 2), 2131886910);
                slots[instrument].addSample(toPitchOffset(59, 2), 2131886911);
                slots[instrument].addSample(toPitchOffset(64, 2), 2131886912);
                slots[instrument].addSample(toPitchOffset(67, 2), 2131886913);
                slots[instrument].addSample(toPitchOffset(71, 2), 2131886914);
                break;
            // Twenty-four consecutive offsets, 19 through 42 with no gaps, so every index in that
            // range gets its own call.
            case 5:
                slots[instrument].addSample(19, 2131887493);
                slots[instrument].addSample(20, 2131887494);
                slots[instrument].addSample(21, 2131887495);
                slots[instrument].addSample(22, 2131887496);
                slots[instrument].addSample(23, 2131887497);
                slots[instrument].addSample(24, 2131887498);
                slots[instrument].addSample(25, 2131887499);
                slots[instrument].addSample(26, 2131887500);
                slots[instrument].addSample(27, 2131887501);
                slots[instrument].addSample(28, 2131887502);
                slots[instrument].addSample(29, 2131887503);
                slots[instrument].addSample(30, 2131887504);
                slots[instrument].addSample(31, 2131887505);
                slots[instrument].addSample(32, 2131887506);
                slots[instrument].addSample(33, 2131887507);
                slots[instrument].addSample(34, 2131887508);
                slots[instrument].addSample(35, 2131887509);
                slots[instrument].addSample(36, 2131887510);
                slots[instrument].addSample(37, 2131887511);
                slots[instrument].addSample(38, 2131887512);
                slots[instrument].addSample(39, 2131887513);
                slots[instrument].addSample(40, 2131887514);
                slots[instrument].addSample(41, 2131887515);
                slots[instrument].addSample(42, 2131887516);
                break;
            // Eleven offsets from 13 to 43. The first two (13, 14) and the last two (42, 43) are
            // adjacent, and the entries between them are two to six apart.
            case 6:
                slots[instrument].addSample(13, 2131887517);
                slots[instrument].addSample(14, 2131887518);
                slots[instrument].addSample(18, 2131887519);
                slots[instrument].addSample(23, 2131887520);
                slots[instrument].addSample(25, 2131887521);
                slots[instrument].addSample(27, 2131887522);
                slots[instrument].addSample(29, 2131887523);
                slots[instrument].addSample(35, 2131887524);
                slots[instrument].addSample(38, 2131887525);
                slots[instrument].addSample(42, 2131887526);
                slots[instrument].addSample(43, 2131887527);
                break;
            // Nine offsets from 16 to 41, with gaps of 5, 2, 3, 3, 4, 2, 3 and 3.
            case 7:
                slots[instrument].addSample(16, 2131887528);
                slots[instrument].addSample(21, 2131887529);
                slots[instrument].addSample(23, 2131887530);
                slots[instrument].addSample(26, 2131887531);
                slots[instrument].addSample(29, 2131887532);
                slots[instrument].addSample(33, 2131887533);
                slots[instrument].addSample(35, 2131887534);
                slots[instrument].addSample(38, 2131887535);
                slots[instrument].addSample(41, 2131887536);
                break;
            // Twenty-eight offsets from 0 to 47, carrying case 3's 2, 2, 1, 2, 2, 2, 1 cycle
            // through one more span of twelve. Case 14 lists exactly the same offsets.
            case 8:
                slots[instrument].addSample(0, 2131887441);
                slots[instrument].addSample(2, 2131887445);
                slots[instrument].addSample(4, 2131887449);
                slots[instrument].addSample(5, 2131887453);
                slots[instrument].addSample(7, 2131887457);
                slots[instrument].addSample(9, 2131887433);
                slots[instrument].addSample(11, 2131887437);
                slots[instrument].addSample(12, 2131887442);
                slots[instrument].addSample(14, 2131887446);
                slots[instrument].addSample(16, 2131887450);
                slots[instrument].addSample(17, 2131887454);
                slots[instrument].addSample(19, 2131887458);
                slots[instrument].addSample(21, 2131887434);
                slots[instrument].addSample(23, 2131887438);
                slots[instrument].addSample(24, 2131887443);
                slots[instrument].addSample(26, 2131887447);
                slots[instrument].addSample(28, 2131887451);
                slots[instrument].addSample(29, 2131887455);
                slots[instrument].addSample(31, 2131887459);
                slots[instrument].addSample(33, 2131887435);
                slots[instrument].addSample(35, 2131887439);
                slots[instrument].addSample(36, 2131887444);
                slots[instrument].addSample(38, 2131887448);
                slots[instrument].addSample(40, 2131887452);
                slots[instrument].addSample(41, 2131887456);
                slots[instrument].addSample(43, 2131887460);
                slots[instrument].addSample(45, 2131887436);
                slots[instrument].addSample(47, 2131887440);
                break;
            // Twenty-one calls with offsets between 15 and 59. All 21 offsets are distinct.
            case 9:
                slots[instrument].addSample(15, 2131886089);
                slots[instrument].addSample(17, 2131886091);
                slots[instrument].addSample(18, 2131886094);
                slots[instrument].addSample(20, 2131886098);
                slots[instrument].addSample(22, 2131886080);
                slots[instrument].addSample(35, 2131886083);
                slots[instrument].addSample(25, 2131886086);
                slots[instrument].addSample(27, 2131886090);
                slots[instrument].addSample(29, 2131886092);
                slots[instrument].addSample(30, 2131886095);
                slots[instrument].addSample(32, 2131886099);
                slots[instrument].addSample(34, 2131886081);
                slots[instrument].addSample(47, 2131886084);
                slots[instrument].addSample(37, 2131886087);
                slots[instrument].addSample(41, 2131886093);
                slots[instrument].addSample(42, 2131886096);
                slots[instrument].addSample(44, 2131886100);
                slots[instrument].addSample(46, 2131886082);
                slots[instrument].addSample(59, 2131886085);
                slots[instrument].addSample(49, 2131886088);
                slots[instrument].addSample(54, 2131886097);
                break;
            // Twenty-one offsets from 0 to 35, the same list as case 3.
            case 10:
                slots[instrument].addSample(0, 2131886379);
                slots[instrument].addSample(2, 2131886382);
                slots[instrument].addSample(4, 2131886385);
                slots[instrument].addSample(5, 2131886388);
                slots[instrument].addSample(7, 2131886391);
                slots[instrument].addSample(9, 2131886373);
                slots[instrument].addSample(11, 2131886376);
                slots[instrument].addSample(12, 2131886380);
                slots[instrument].addSample(14, 2131886383);
                slots[instrument].addSample(16, 2131886386);
                slots[instrument].addSample(17, 2131886389);
                slots[instrument].addSample(19, 2131886392);
                slots[instrument].addSample(21, 2131886374);
                slots[instrument].addSample(23, 2131886377);
                slots[instrument].addSample(24, 2131886381);
                slots[instrument].addSample(26, 2131886384);
                slots[instrument].addSample(28, 2131886387);
                slots[instrument].addSample(29, 2131886390);
                slots[instrument].addSample(31, 2131886393);
                slots[instrument].addSample(33, 2131886375);
                slots[instrument].addSample(35, 2131886378);
                break;
            // Seventeen offsets from 0 to 60. The first six form two copies of the 0, 4, 7 spacing
            // twelve apart (0, 4, 7 and 12, 16, 19), and 36, 40, 43 repeat it again further up.
            case 11:
                slots[instrument].addSample(0, 2131886274);
                slots[instrument].addSample(4, 2131886275);
                slots[instrument].addSample(7, 2131886276);
                slots[instrument].addSample(12, 2131886277);
                slots[instrument].addSample(16, 2131886278);
                slots[instrument].addSample(19, 2131886279);
                slots[instrument].addSample(24, 2131886281);
                slots[instrument].addSample(26, 2131886282);
                slots[instrument].addSample(29, 2131886283);
                slots[instrument].addSample(33, 2131886280);
                slots[instrument].addSample(36, 2131886284);
                slots[instrument].addSample(40, 2131886285);
                slots[instrument].addSample(43, 2131886286);
                slots[instrument].addSample(48, 2131886288);
                slots[instrument].addSample(53, 2131886289);
                slots[instrument].addSample(57, 2131886287);
                slots[instrument].addSample(60, 2131886290);
                break;
            // Sixteen offsets from 19 to 48. Steps of one or two make up most of the list, broken
            // by a jump of five from 26 to 31.
            case 12:
                slots[instrument].addSample(19, 2131886945);
                slots[instrument].addSample(21, 2131886946);
                slots[instrument].addSample(23, 2131886947);
                slots[instrument].addSample(24, 2131886948);
                slots[instrument].addSample(26, 2131886949);
                slots[instrument].addSample(31, 2131886950);
                slots[instrument].addSample(33, 2131886951);
                slots[instrument].addSample(35, 2131886952);
                slots[instrument].addSample(36, 2131886953);
                slots[instrument].addSample(38, 2131886954);
                slots[instrument].addSample(40, 2131886955);
                slots[instrument].addSample(41, 2131886956);
                slots[instrument].addSample(43, 2131886957);
                slots[instrument].addSample(45, 2131886958);
                slots[instrument].addSample(47, 2131886959);
                slots[instrument].addSample(48, 2131886960);
                break;
            // Sixteen offsets from 24 to 72 with gaps of one to six; for instance, 36 to 42 is six
            // and 65 to 66 is one.
            case 13:
                slots[instrument].addSample(24, 2131887570);
                slots[instrument].addSample(28, 2131887571);
                slots[instrument].addSample(32, 2131887572);
                slots[instrument].addSample(36, 2131887573);
                slots[instrument].addSample(42, 2131887574);
                slots[instrument].addSample(46, 2131887575);
                slots[instrument].addSample(49, 2131887576);
                slots[instrument].addSample(52, 2131887577);
                slots[instrument].addSample(55, 2131887578);
                slots[instrument].addSample(58, 2131887579);
                slots[instrument].addSample(60, 2131887580);
                slots[instrument].addSample(62, 2131887581);
                slots[instrument].addSample(65, 2131887582);
                slots[instrument].addSample(66, 2131887583);
                slots[instrument].addSample(70, 2131887584);
                slots[instrument].addSample(72, 2131887585);
                break;
            // Twenty-eight offsets from 0 to 47, the same sequence as case 8.
            case 14:
                slots[instrument].addSample(0, 2131887550);
                slots[instrument].addSample(2, 2131887554);
                slots[instrument].addSample(4, 2131887558);
                slots[instrument].addSample(5, 2131887562);
                slots[instrument].addSample(7, 2131887566);
                slots[instrument].addSample(9, 2131887542);
                slots[instrument].addSample(11, 2131887546);
                slots[instrument].addSample(12, 2131887551);
                slots[instrument].addSample(14, 2131887555);
                slots[instrument].addSample(16, 2131887559);
                slots[instrument].addSample(17, 2131887563);
                slots[instrument].addSample(19, 2131887567);
                slots[instrument].addSample(21, 2131887543);
                slots[instrument].addSample(23, 2131887547);
                slots[instrument].addSample(24, 2131887552);
                slots[instrument].addSample(26, 2131887556);
                slots[instrument].addSample(28, 2131887560);
                slots[instrument].addSample(29, 2131887564);
                slots[instrument].addSample(31, 2131887568);
                slots[instrument].addSample(33, 2131887544);
                slots[instrument].addSample(35, 2131887548);
                slots[instrument].addSample(36, 2131887553);
                slots[instrument].addSample(38, 2131887557);
                slots[instrument].addSample(40, 2131887561);
                slots[instrument].addSample(41, 2131887565);
                slots[instrument].addSample(43, 2131887569);
                slots[instrument].addSample(45, 2131887545);
                slots[instrument].addSample(47, 2131887549);
                break;
            // Seven offsets from 26 to 41, each two or three apart.
            case 15:
                slots[instrument].addSample(26, 2131886127);
                slots[instrument].addSample(29, 2131886128);
                slots[instrument].addSample(31, 2131886129);
                slots[instrument].addSample(34, 2131886130);
                slots[instrument].addSample(36, 2131886131);
                slots[instrument].addSample(38, 2131886132);
                slots[instrument].addSample(41, 2131886133);
                break;
            // Twenty-two offsets from 2 to 71. Gaps of three and four mostly alternate, with
            // single steps of one at 23 to 24, 47 to 48 and 59 to 60, and one step of five from 35
            // to 40.
            case 16:
                slots[instrument].addSample(2, 2131887034);
                slots[instrument].addSample(5, 2131887035);
                slots[instrument].addSample(9, 2131887036);
                slots[instrument].addSample(12, 2131887037);
                slots[instrument].addSample(16, 2131887038);
                slots[instrument].addSample(19, 2131887039);
                slots[instrument].addSample(23, 2131887040);
                slots[instrument].addSample(24, 2131887041);
                slots[instrument].addSample(28, 2131887042);
                slots[instrument].addSample(31, 2131887043);
                slots[instrument].addSample(35, 2131887044);
                slots[instrument].addSample(40, 2131887045);
                slots[instrument].addSample(43, 2131887046);
                slots[instrument].addSample(47, 2131887047);
                slots[instrument].addSample(48, 2131887048);
                slots[instrument].addSample(52, 2131887049);
                slots[instrument].addSample(55, 2131887050);
                slots[instrument].addSample(59, 2131887051);
                slots[instrument].addSample(60, 2131887052);
                slots[instrument].addSample(64, 2131887053);
                slots[instrument].addSample(67, 2131887054);
                slots[instrument].addSample(71, 2131887055);
                break;
            // Sixteen calls with offsets from 2 to 69. The widest gap is eleven, from 38 to 49.
            case 17:
                slots[instrument].addSample(2, 2131886973);
                slots[instrument].addSample(9, 2131886974);
                slots[instrument].addSample(11, 2131886975);
                slots[instrument].addSample(14, 2131886972);
                slots[instrument].addSample(21, 2131886963);
                slots[instrument].addSample(23, 2131886964);
                slots[instrument].addSample(26, 2131886968);
                slots[instrument].addSample(28, 2131886969);
                slots[instrument].addSample(33, 2131886970);
                slots[instrument].addSample(38, 2131886971);
                slots[instrument].addSample(49, 2131886967);
                slots[instrument].addSample(50, 2131886966);
                slots[instrument].addSample(52, 2131886965);
                slots[instrument].addSample(57, 2131886974);
                slots[instrument].addSample(62, 2131886972);
                slots[instrument].addSample(69, 2131886974);
                break;
            // Fourteen offsets from 20 to 46. From 42 to 46 every index is present.
            case 18:
                slots[instrument].addSample(20, 2131887599);
                slots[instrument].addSample(21, 2131887589);
                slots[instrument].addSample(23, 2131887592);
                slots[instrument].addSample(28, 2131887595);
                slots[instrument].addSample(30, 2131887597);
                slots[instrument].addSample(31, 2131887600);
                slots[instrument].addSample(36, 2131887593);
                slots[instrument].addSample(38, 2131887594);
                slots[instrument].addSample(40, 2131887596);
                slots[instrument].addSample(42, 2131887598);
                slots[instrument].addSample(43, 2131887601);
                slots[instrument].addSample(44, 2131887602);
                slots[instrument].addSample(45, 2131887590);
                slots[instrument].addSample(46, 2131887591);
                break;
            // Five offsets in two clusters: 16 and 17, then 26, 28 and 29.
            case 19:
                slots[instrument].addSample(16, 2131887628);
                slots[instrument].addSample(17, 2131887630);
                slots[instrument].addSample(26, 2131887627);
                slots[instrument].addSample(28, 2131887629);
                slots[instrument].addSample(29, 2131887631);
                break;
            // Two offsets, 23 and 26. Cases 50, 55 and 58 also register exactly two, and cases 40,
            // 47 and 51 register only one.
            case 20:
                slots[instrument].addSample(23, 2131887603);
                slots[instrument].addSample(26, 2131887604);
                break;
            // Twenty-two offsets from 12 to 48 using the gap cycle 2, 2, 1, 2, 2, 2, 1 started at
            // 12. Case 38 lists the same offsets.
            case 21:
                slots[instrument].addSample(12, 2131887611);
                slots[instrument].addSample(14, 2131887615);
                slots[instrument].addSample(16, 2131887618);
                slots[instrument].addSample(17, 2131887621);
                slots[instrument].addSample(19, 2131887624);
                slots[instrument].addSample(21, 2131887605);
                slots[instrument].addSample(23, 2131887608);
                slots[instrument].addSample(24, 2131887612);
                slots[instrument].addSample(26, 2131887616);
                slots[instrument].addSample(28, 2131887619);
                slots[instrument].addSample(29, 2131887622);
                slots[instrument].addSample(31, 2131887625);
                slots[instrument].addSample(33, 2131887606);
                slots[instrument].addSample(35, 2131887609);
                slots[instrument].addSample(36, 2131887613);
                slots[instrument].addSample(38, 2131887617);
                slots[instrument].addSample(40, 2131887620);
                slots[instrument].addSample(41, 2131887623);
                slots[instrument].addSample(43, 2131887626);
                slots[instrument].addSample(45, 2131887607);
                slots[instrument].addSample(47, 2131887610);
                slots[instrument].addSample(48, 2131887614);
                break;
            // Four offsets: 11, 12, 16 and 30. Nothing is registered between 16 and 30.
            case 22:
                slots[instrument].addSample(11, 2131887158);
                slots[instrument].addSample(12, 2131887159);
                slots[instrument].addSample(16, 2131887160);
                slots[instrument].addSample(30, 2131887161);
                break;
            // Eleven offsets computed with octave -1, which makes the formula target - 12: 26
            // gives 14, 36 gives 24 and 48 gives 36, so the list runs from 14 to 36.
            case 23:
                slots[instrument].addSample(toPitchOffset(26, -1), 2131886250);
                slots[instrument].addSample(toPitchOffset(29, -1), 2131886251);
                slots[instrument].addSample(toPitchOffset(31, -1), 2131886252);
                slots[instrument].addSample(toPitchOffset(33, -1), 2131886253);
                slots[instrument].addSample(toPitchOffset(35, -1), 2131886254);
                slots[instrument].addSample(toPitchOffset(36, -1), 2131886255);
                slots[instrument].addSample(toPitchOffset(40, -1), 2131886256);
                slots[instrument].addSample(toPitchOffset(43, -1), 2131886257);
                slots[instrument].addSample(toPitchOffset(45, -1), 2131886258);
                slots[instrument].addSample(toPitchOffset(47, -1), 2131886259);
                slots[instrument].addSample(toPitchOffset(48, -1), 2131886260);
                break;
            // Eleven calls with offsets from 19 to 49. The largest step is six, from 43 to 49.
            case 24:
                slots[instrument].addSample(19, 2131886167);
                slots[instrument].addSample(21, 2131886168);
                slots[instrument].addSample(24, 2131886169);
                slots[instrument].addSample(26, 2131886170);
                slots[instrument].addSample(31, 2131886171);
                slots[instrument].addSample(31, 2131886172);
                slots[instrument].addSample(32, 2131886173);
                slots[instrument].addSample(36, 2131886174);
                slots[instrument].addSample(38, 2131886175);
                slots[instrument].addSample(43, 2131886176);
                slots[instrument].addSample(49, 2131886177);
                break;
            // Fourteen offsets from 22 to 53, with gaps of two or three. Case 26 registers exactly
            // the same offsets.
            case 25:
                slots[instrument].addSample(22, 2131886192);
                slots[instrument].addSample(25, 2131886193);
                slots[instrument].addSample(27, 2131886194);
                slots[instrument].addSample(29, 2131886195);
                slots[instrument].addSample(32, 2131886196);
                slots[instrument].addSample(34, 2131886197);
                slots[instrument].addSample(36, 2131886198);
                slots[instrument].addSample(39, 2131886199);
                slots[instrument].addSample(41, 2131886200);
                slots[instrument].addSample(43, 2131886201);
                slots[instrument].addSample(46, 2131886202);
                slots[instrument].addSample(49, 2131886203);
                slots[instrument].addSample(51, 2131886204);
                slots[instrument].addSample(53, 2131886205);
                break;
            // The same fourteen offsets as case 25, paired with a different run of second
            // arguments.
            case 26:
                slots[instrument].addSample(22, 2131886178);
                slots[instrument].addSample(25, 2131886179);
                slots[instrument].addSample(27, 2131886180);
                slots[instrument].addSample(29, 2131886181);
                slots[instrument].addSample(32, 2131886182);
                slots[instrument].addSample(34, 2131886183);
                slots[instrument].addSample(36, 2131886184);
                slots[instrument].addSample(39, 2131886185);
                slots[instrument].addSample(41, 2131886186);
                slots[instrument].addSample(43, 2131886187);
                slots[instrument].addSample(46, 2131886188);
                slots[instrument].addSample(49, 2131886189);
                slots[instrument].addSample(51, 2131886190);
                slots[instrument].addSample(53, 2131886191);
                break;
            // Nine offsets: four adjacent ones from 14 to 17, then wider gaps through 24, 28, 36,
            // 40 and 48.
            case 27:
                slots[instrument].addSample(14, 2131886158);
                slots[instrument].addSample(15, 2131886159);
                slots[instrument].addSample(16, 2131886160);
                slots[instrument].addSample(17, 2131886161);
                slots[instrument].addSample(24, 2131886162);
                slots[instrument].addSample(28, 2131886163);
                slots[instrument].addSample(36, 2131886164);
                slots[instrument].addSample(40, 2131886165);
                slots[instrument].addSample(48, 2131886166);
                break;
            // Seventeen calls with offsets from 23 to 53. Most are one or two apart, with a step
            // of four at 36 to 40 and at 48 to 52, and a step of three at 40 to 43.
            case 28:
                slots[instrument].addSample(23, 2131887461);
                slots[instrument].addSample(24, 2131887462);
                slots[instrument].addSample(26, 2131887463);
                slots[instrument].addSample(28, 2131887464);
                slots[instrument].addSample(29, 2131887465);
                slots[instrument].addSample(31, 2131887466);
                slots[instrument].addSample(33, 2131887467);
                slots[instrument].addSample(35, 2131887468);
                slots[instrument].addSample(36, 2131887469);
                slots[instrument].addSample(40, 2131887470);
                slots[instrument].addSample(43, 2131887471);
                slots[instrument].addSample(45, 2131887472);
                slots[instrument].addSample(47, 2131887473);
                slots[instrument].addSample(48, 2131887474);
                slots[instrument].addSample(52, 2131887475);
                slots[instrument].addSample(53, 2131887476);
                slots[instrument].addSample(53, 2131887477);
                break;
            // Eighteen offsets from 14 to 43, spaced one to three apart.
            case 29:
                slots[instrument].addSample(14, 2131886216);
                slots[instrument].addSample(16, 2131886217);
                slots[instrument].addSample(17, 2131886218);
                slots[instrument].addSample(19, 2131886219);
                slots[instrument].addSample(20, 2131886220);
                slots[instrument].addSample(23, 2131886221);
                slots[instrument].addSample(24, 2131886222);
                slots[instrument].addSample(27, 2131886223);
                slots[instrument].addSample(28, 2131886224);
                slots[instrument].addSample(29, 2131886225);
                slots[instrument].addSample(31, 2131886226);
                slots[instrument].addSample(33, 2131886227);
                slots[instrument].addSample(34, 2131886228);
                slots[instrument].addSample(36, 2131886229);
                slots[instrument].addSample(38, 2131886230);
                slots[instrument].addSample(40, 2131886231);
                slots[instrument].addSample(42, 2131886232);
                slots[instrument].addSample(43, 2131886233);
                break;
            // Six offsets: 12, 19, 24, 31, 36 and 40. The first five are exactly case 41's list.
            case 30:
                slots[instrument].addSample(12, 2131886234);
                slots[instrument].addSample(19, 2131886235);
                slots[instrument].addSample(24, 2131886236);
                slots[instrument].addSample(31, 2131886237);
                slots[instrument].addSample(36, 2131886238);
                slots[instrument].addSample(40, 2131886239);
                break;
            // Twelve offsets computed with octave 0, which reduces the formula to target - 24: 53
            // gives 29, 60 gives 36 and 72 gives 48, so the list spans 29 to 48.
            case 31:
                slots[instrument].addSample(toPitchOffset(53, 0), 2131886306);
                slots[instrument].addSample(toPitchOffset(55, 0), 2131886307);
                slots[instrument].addSample(toPitchOffset(57, 0), 2131886308);
                slots[instrument].addSample(toPitchOffset(59, 0), 2131886309);
                slots[instrument].addSample(toPitchOffset(60, 0), 2131886310);
                slots[instrument].addSample(toPitchOffset(62, 0), 2131886311);
                slots[instrument].addSample(toPitchOffset(64, 0), 2131886312);
                slots[instrument].addSample(toPitchOffset(65, 0), 2131886313);
                slots[instrument].addSample(toPitchOffset(67, 0), 2131886314);
                slots[instrument].addSample(toPitchOffset(69, 0), 2131886315);
                slots[instrument].addSample(toPitchOffset(71, 0), 2131886316);
                slots[instrument].addSample(toPitchOffset(72, 0), 2131886317);
                break;
            // Twelve calls with offsets from 24 to 44. Steps are one or two up to 41, then three
            // to 44.
            case 32:
                slots[instrument].addSample(24, 2131886318);
                slots[instrument].addSample(25, 2131886319);
                slots[instrument].addSample(27, 2131886320);
                slots[instrument].addSample(29, 2131886321);
                slots[instrument].addSample(31, 2131886322);
                slots[instrument].addSample(32, 2131886323);
                slots[instrument].addSample(34, 2131886324);
                slots[instrument].addSample(36, 2131886325);
                slots[instrument].addSample(37, 2131886326);
                slots[instrument].addSample(39, 2131886327);
                slots[instrument].addSample(41, 2131886327);
                slots[instrument].addSample(44, 2131886327);
                break;
            // Ten offsets from 26 to 53. A gap of seven from 26 to 33 comes first, and steps of
            // two or three follow.
            case 33:
                slots[instrument].addSample(26, 2131886328);
                slots[instrument].addSample(33, 2131886329);
                slots[instrument].addSample(35, 2131886330);
                slots[instrument].addSample(38, 2131886331);
                slots[instrument].addSample(40, 2131886332);
                slots[instrument].addSample(42, 2131886333);
                slots[instrument].addSample(45, 2131886334);
                slots[instrument].addSample(48, 2131886335);
                slots[instrument].addSample(50, 2131886336);
                slots[instrument].addSample(53, 2131886337);
                break;
            // Fifteen offsets from 24 to 53. After a jump of seven from 24 to 31, the entries sit
            // one or two apart.
            case 34:
                slots[instrument].addSample(24, 2131886291);
                slots[instrument].addSample(31, 2131886292);
                slots[instrument].addSample(33, 2131886293);
                slots[instrument].addSample(34, 2131886294);
                slots[instrument].addSample(36, 2131886295);
                slots[instrument].addSample(38, 2131886296);
                slots[instrument].addSample(40, 2131886297);
                slots[instrument].addSample(41, 2131886298);
                slots[instrument].addSample(43, 2131886299);
                slots[instrument].addSample(45, 2131886300);
                slots[instrument].addSample(46, 2131886301);
                slots[instrument].addSample(48, 2131886302);
                slots[instrument].addSample(50, 2131886303);
                slots[instrument].addSample(52, 2131886304);
                slots[instrument].addSample(53, 2131886305);
                break;
            // Thirteen offsets from 16 to 37, each one or two apart.
            case 35:
                slots[instrument].addSample(16, 2131886261);
                slots[instrument].addSample(18, 2131886262);
                slots[instrument].addSample(20, 2131886263);
                slots[instrument].addSample(21, 2131886264);
                slots[instrument].addSample(23, 2131886265);
                slots[instrument].addSample(25, 2131886266);
                slots[instrument].addSample(27, 2131886267);
                slots[instrument].addSample(28, 2131886268);
                slots[instrument].addSample(30, 2131886269);
                slots[instrument].addSample(32, 2131886270);
                slots[instrument].addSample(33, 2131886271);
                slots[instrument].addSample(35, 2131886272);
                slots[instrument].addSample(37, 2131886273);
                break;
            // Eight offsets from 24 to 36. The last three, 34, 35 and 36, are adjacent.
            case 36:
                slots[instrument].addSample(24, 2131887078);
                slots[instrument].addSample(26, 2131887079);
                slots[instrument].addSample(28, 2131887080);
                slots[instrument].addSample(29, 2131887081);
                slots[instrument].addSample(32, 2131887082);
                slots[instrument].addSample(34, 2131887083);
                slots[instrument].addSample(35, 2131887084);
                slots[instrument].addSample(36, 2131887085);
                break;
            // Eleven offsets from 16 to 35. There is a gap of four between 17 and 21; the other
            // entries are one or two apart.
            case 37:
                slots[instrument].addSample(16, 2131887086);
                slots[instrument].addSample(17, 2131887087);
                slots[instrument].addSample(21, 2131887088);
                slots[instrument].addSample(23, 2131887089);
                slots[instrument].addSample(24, 2131887090);
                slots[instrument].addSample(26, 2131887091);
                slots[instrument].addSample(28, 2131887092);
                slots[instrument].addSample(29, 2131887093);
                slots[instrument].addSample(31, 2131887094);
                slots[instrument].addSample(33, 2131887095);
                slots[instrument].addSample(35, 2131887096);
                break;
            // Twenty-two offsets from 12 to 48, the same sequence as case 21.
            case 38:
                slots[instrument].addSample(12, 2131886345);
                slots[instrument].addSample(14, 2131886349);
                slots[instrument].addSample(16, 2131886352);
                slots[instrument].addSample(17, 2131886355);
                slots[instrument].addSample(19, 2131886358);
                slots[instrument].addSample(21, 2131886339);
                slots[instrument].addSample(23, 2131886342);
                slots[instrument].addSample(24, 2131886346);
                slots[instrument].addSample(26, 2131886350);
                slots[instrument].addSample(28, 2131886353);
                slots[instrument].addSample(29, 2131886356);
                slots[instrument].addSample(31, 2131886359);
                slots[instrument].addSample(33, 2131886340);
                slots[instrument].addSample(35, 2131886343);
                slots[instrument].addSample(36, 2131886347);
                slots[instrument].addSample(38, 2131886351);
                slots[instrument].addSample(40, 2131886354);
                slots[instrument].addSample(41, 2131886357);
                slots[instrument].addSample(43, 2131886360);
                slots[instrument].addSample(45, 2131886341);
                slots[instrument].addSample(47, 2131886344);
                slots[instrument].addSample(48, 2131886348);
                break;
            // Five offsets computed with octave 1, which makes the formula target - 36: 55 gives
            // 19, 57 gives 21, 60 gives 24, 62 gives 26 and 64 gives 28.
            case 39:
                slots[instrument].addSample(toPitchOffset(55, 1), 2131887070);
                slots[instrument].addSample(toPitchOffset(57, 1), 2131887071);
                slots[instrument].addSample(toPitchOffset(60, 1), 2131887072);
                slots[instrument].addSample(toPitchOffset(62, 1), 2131887073);
                slots[instrument].addSample(toPitchOffset(64, 1), 2131887074);
                break;
            // A single offset, 24. This method registers nothing else for this slot.
            case 40:
                slots[instrument].addSample(24, 2131886937);
                break;
            // Five offsets spaced alternately seven and five apart: 12 to 19 is seven, 19 to 24 is
            // five, 24 to 31 is seven and 31 to 36 is five.
            case 41:
                slots[instrument].addSample(12, 2131886938);
                slots[instrument].addSample(19, 2131886939);
                slots[instrument].addSample(24, 2131886940);
                slots[instrument].addSample(31, 2131886941);
                slots[instrument].addSample(36, 2131886942);
                break;
            // Five offsets. The first gap, from 9 to 21, is twelve; the next gaps are five, three
            // and four.
            case 42:
                slots[instrument].addSample(9, 2131887411);
                slots[instrument].addSample(21, 2131887412);
                slots[instrument].addSample(26, 2131887413);
                slots[instrument].addSample(29, 2131887414);
                slots[instrument].addSample(33, 2131887415);
                break;
            // Fifteen offsets from 23 to 58, with gaps of one to four.
            case 43:
                slots[instrument].addSample(23, 2131887019);
                slots[instrument].addSample(26, 2131887020);
                slots[instrument].addSample(28, 2131887021);
                slots[instrument].addSample(31, 2131887022);
                slots[instrument].addSample(35, 2131887023);
                slots[instrument].addSample(38, 2131887024);
                slots[instrument].addSample(40, 2131887025);
                slots[instrument].addSample(43, 2131887026);
                slots[instrument].addSample(45, 2131887027);
                slots[instrument].addSample(47, 2131887028);
                slots[instrument].addSample(50, 2131887029);
                slots[instrument].addSample(52, 2131887030);
                slots[instrument].addSample(55, 2131887031);
                slots[instrument].addSample(57, 2131887032);
                slots[instrument].addSample(58, 2131887033);
                break;
            // Twenty-two offsets from 11 to 47, each one or two apart.
            case 44:
                slots[instrument].addSample(11, 2131887000);
                slots[instrument].addSample(12, 2131887004);
                slots[instrument].addSample(14, 2131887007);
                slots[instrument].addSample(16, 2131887010);
                slots[instrument].addSample(17, 2131887013);
                slots[instrument].addSample(19, 2131887016);
                slots[instrument].addSample(21, 2131886997);
                slots[instrument].addSample(23, 2131887001);
                slots[instrument].addSample(24, 2131887005);
                slots[instrument].addSample(26, 2131887008);
                slots[instrument].addSample(28, 2131887011);
                slots[instrument].addSample(30, 2131887014);
                slots[instrument].addSample(31, 2131887017);
                slots[instrument].addSample(33, 2131886998);
                slots[instrument].addSample(35, 2131887002);
                slots[instrument].addSample(36, 2131887006);
                slots[instrument].addSample(38, 2131887009);
                slots[instrument].addSample(40, 2131887012);
                slots[instrument].addSample(42, 2131887015);
                slots[instrument].addSample(43, 2131887018);
                slots[instrument].addSample(45, 2131886999);
                slots[instrument].addSample(47, 2131887003);
                break;
            // Seven offsets from 33 to 48, with gaps of one to four.
            case 45:
                slots[instrument].addSample(33, 2131887643);
                slots[instrument].addSample(35, 2131887644);
                slots[instrument].addSample(36, 2131887645);
                slots[instrument].addSample(40, 2131887646);
                slots[instrument].addSample(43, 2131887647);
                slots[instrument].addSample(45, 2131887648);
                slots[instrument].addSample(48, 2131887649);
                break;
            // Octave -1 again gives target - 12: 64 gives 52, 67 gives 55, 70 gives 58 and 81
            // gives 69. These offsets therefore run from 52 to 69, the highest starting offset of
            // any case.
            case 46:
                slots[instrument].addSample(toPitchOffset(64, -1), 2131887635);
                slots[instrument].addSample(toPitchOffset(64, -1), 2131887636);
                slots[instrument].addSample(toPitchOffset(67, -1), 2131887637);
                slots[instrument].addSample(toPitchOffset(69, -1), 2131887638);
                slots[instrument].addSample(toPitchOffset(70, -1), 2131887639);
                slots[instrument].addSample(toPitchOffset(75, -1), 2131887640);
                slots[instrument].addSample(toPitchOffset(77, -1), 2131887641);
                slots[instrument].addSample(toPitchOffset(81, -1), 2131887642);
                break;
            // A single offset, 24, as in cases 40 and 51.
            case 47:
                slots[instrument].addSample(24, 2131887650);
                break;
            // Seven offsets from 21 to 34, with two adjacent entries at the bottom (21, 22) and
            // two at the top (33, 34).
            case 48:
                slots[instrument].addSample(21, 2131886206);
                slots[instrument].addSample(22, 2131886207);
                slots[instrument].addSample(24, 2131886208);
                slots[instrument].addSample(27, 2131886209);
                slots[instrument].addSample(29, 2131886210);
                slots[instrument].addSample(33, 2131886211);
                slots[instrument].addSample(34, 2131886212);
                break;
            // Twelve offsets computed with octave 1, so target - 36: 48 gives 12, 66 gives 30 and
            // 96 gives 60. The list spans 12 to 60 in steps of three or six.
            case 49:
                slots[instrument].addSample(toPitchOffset(48, 1), 2131886101);
                slots[instrument].addSample(toPitchOffset(54, 1), 2131886102);
                slots[instrument].addSample(toPitchOffset(57, 1), 2131886103);
                slots[instrument].addSample(toPitchOffset(63, 1), 2131886104);
                slots[instrument].addSample(toPitchOffset(66, 1), 2131886105);
                slots[instrument].addSample(toPitchOffset(69, 1), 2131886106);
                slots[instrument].addSample(toPitchOffset(75, 1), 2131886107);
                slots[instrument].addSample(toPitchOffset(78, 1), 2131886108);
                slots[instrument].addSample(toPitchOffset(84, 1), 2131886109);
                slots[instrument].addSample(toPitchOffset(87, 1), 2131886110);
                slots[instrument].addSample(toPitchOffset(93, 1), 2131886111);
                slots[instrument].addSample(toPitchOffset(96, 1), 2131886112);
                break;
            // Two offsets, four apart: 19 and 23.
            case 50:
                slots[instrument].addSample(19, 2131886976);
                slots[instrument].addSample(23, 2131886977);
                break;
            // A single offset, 24.
            case 51:
                slots[instrument].addSample(24, 2131886943);
                break;
            // Five offsets from 31 to 39, spaced two, two, one and three apart.
            case 52:
                slots[instrument].addSample(31, 2131887488);
                slots[instrument].addSample(33, 2131887489);
                slots[instrument].addSample(35, 2131887490);
                slots[instrument].addSample(36, 2131887491);
                slots[instrument].addSample(39, 2131887492);
                break;
            // Thirteen offsets from 7 to 31. There are gaps of four at 19 to 23 and at 24 to 28;
            // the other entries are one or two apart.
            case 53:
                slots[instrument].addSample(7, 2131886982);
                slots[instrument].addSample(9, 2131886985);
                slots[instrument].addSample(11, 2131886986);
                slots[instrument].addSample(12, 2131886988);
                slots[instrument].addSample(14, 2131886990);
                slots[instrument].addSample(16, 2131886978);
                slots[instrument].addSample(18, 2131886980);
                slots[instrument].addSample(19, 2131886983);
                slots[instrument].addSample(23, 2131886987);
                slots[instrument].addSample(24, 2131886989);
                slots[instrument].addSample(28, 2131886979);
                slots[instrument].addSample(30, 2131886981);
                slots[instrument].addSample(31, 2131886984);
                break;
            // Six offsets from 16 to 26: a gap of three from 16 to 19, then 21, 23, 24 and 26.
            case 54:
                slots[instrument].addSample(16, 2131886995);
                slots[instrument].addSample(19, 2131886996);
                slots[instrument].addSample(21, 2131886991);
                slots[instrument].addSample(23, 2131886992);
                slots[instrument].addSample(24, 2131886993);
                slots[instrument].addSample(26, 2131886994);
                break;
            // Two offsets, three apart: 22 and 25.
            case 55:
                slots[instrument].addSample(22, 2131886961);
                slots[instrument].addSample(25, 2131886962);
                break;
            // Eleven offsets from 22 to 50, with gaps of one to four.
            case 56:
                slots[instrument].addSample(22, 2131887100);
                slots[instrument].addSample(24, 2131887101);
                slots[instrument].addSample(28, 2131887102);
                slots[instrument].addSample(31, 2131887103);
                slots[instrument].addSample(33, 2131887104);
                slots[instrument].addSample(34, 2131887105);
                slots[instrument].addSample(36, 2131887106);
                slots[instrument].addSample(40, 2131887107);
                slots[instrument].addSample(43, 2131887108);
                slots[instrument].addSample(46, 2131887109);
                slots[instrument].addSample(50, 2131887110);
                break;
            // Twelve offsets from 12 to 33, each one to three apart.
            case 57:
                slots[instrument].addSample(12, 2131887056);
                slots[instrument].addSample(14, 2131887057);
                slots[instrument].addSample(16, 2131887058);
                slots[instrument].addSample(17, 2131887059);
                slots[instrument].addSample(19, 2131887060);
                slots[instrument].addSample(21, 2131887061);
                slots[instrument].addSample(24, 2131887062);
                slots[instrument].addSample(25, 2131887063);
                slots[instrument].addSample(28, 2131887064);
                slots[instrument].addSample(29, 2131887065);
                slots[instrument].addSample(31, 2131887066);
                slots[instrument].addSample(33, 2131887067);
                break;
            // Two offsets exactly twelve apart: 24 and 36.
            case 58:
                slots[instrument].addSample(24, 2131887068);
                slots[instrument].addSample(36, 2131887069);
                break;
            // Twelve offsets from 4 to 48 that cycle through gaps of five, three and four. The
            // cycle sums to twelve, so 4, 16, 28 and 40 are each twelve apart.
            case 59:
                slots[instrument].addSample(4, 2131886361);
                slots[instrument].addSample(9, 2131886362);
                slots[instrument].addSample(12, 2131886363);
                slots[instrument].addSample(16, 2131886364);
                slots[instrument].addSample(21, 2131886365);
                slots[instrument].addSample(24, 2131886366);
                slots[instrument].addSample(28, 2131886367);
                slots[instrument].addSample(33, 2131886368);
                slots[instrument].addSample(36, 2131886369);
                slots[instrument].addSample(40, 2131886370);
                slots[instrument].addSample(45, 2131886371);
                slots[instrument].addSample(48, 2131886372);
                break;
            // Four offsets. The first three, 13, 24 and 35, are eleven apart, and the jump to 81
            // leaves 36 through 80 with no call.
            case 60:
                slots[instrument].addSample(13, 2131887407);
                slots[instrument].addSample(24, 2131887408);
                slots[instrument].addSample(35, 2131887409);
                slots[instrument].addSample(81, 2131887410);
                break;
            // Six offsets between 24 and 33, each one to three apart.
            case 61:
                slots[instrument].addSample(24, 2131887316);
                slots[instrument].addSample(27, 2131887317);
                slots[instrument].addSample(28, 2131887318);
                slots[instrument].addSample(30, 2131887319);
                slots[instrument].addSample(31, 2131887320);
                slots[instrument].addSample(33, 2131887321);
                break;
            // Three offsets, twelve apart: 24, 36 and 48.
            case 62:
                slots[instrument].addSample(24, 2131887322);
                slots[instrument].addSample(36, 2131887323);
                slots[instrument].addSample(48, 2131887324);
                break;
            // Seventy-two consecutive offsets, 0 through 71, one call each. This case and case 64
            // are the longest call lists in the method, and together with case 5 the only ones
            // without a gap.
            case 63:
                slots[instrument].addSample(0, 2131887172);
                slots[instrument].addSample(1, 2131887173);
                slots[instrument].addSample(2, 2131887174);
                slots[instrument].addSample(3, 2131887175);
                slots[instrument].addSample(4, 2131887176);
                slots[instrument].addSample(5, 2131887177);
                slots[instrument].addSample(6, 2131887178);
                slots[instrument].addSample(7, 2131887179);
                slots[instrument].addSample(8, 2131887180);
                slots[instrument].addSample(9, 2131887181);
                slots[instrument].addSample(10, 2131887182);
                slots[instrument].addSample(11, 2131887183);
                slots[instrument].addSample(12, 2131887184);
                slots[instrument].addSample(13, 2131887185);
                slots[instrument].addSample(14, 2131887186);
                slots[instrument].addSample(15, 2131887187);
                slots[instrument].addSample(16, 2131887188);
                slots[instrument].addSample(17, 2131887189);
                slots[instrument].addSample(18, 2131887190);
                slots[instrument].addSample(19, 2131887191);
                slots[instrument].addSample(20, 2131887192);
                slots[instrument].addSample(21, 2131887193);
                slots[instrument].addSample(22, 2131887194);
                slots[instrument].addSample(23, 2131887195);
                slots[instrument].addSample(24, 2131887196);
                slots[instrument].addSample(25, 2131887197);
                slots[instrument].addSample(26, 2131887198);
                slots[instrument].addSample(27, 2131887199);
                slots[instrument].addSample(28, 2131887200);
                slots[instrument].addSample(29, 2131887201);
                slots[instrument].addSample(30, 2131887202);
                slots[instrument].addSample(31, 2131887203);
                slots[instrument].addSample(32, 2131887204);
                slots[instrument].addSample(33, 2131887205);
                slots[instrument].addSample(34, 2131887206);
                slots[instrument].addSample(35, 2131887207);
                slots[instrument].addSample(36, 2131887208);
                slots[instrument].addSample(37, 2131887209);
                slots[instrument].addSample(38, 2131887210);
                slots[instrument].addSample(39, 2131887211);
                slots[instrument].addSample(40, 2131887212);
                slots[instrument].addSample(41, 2131887213);
                slots[instrument].addSample(42, 2131887214);
                slots[instrument].addSample(43, 2131887215);
                slots[instrument].addSample(44, 2131887216);
                slots[instrument].addSample(45, 2131887217);
                slots[instrument].addSample(46, 2131887218);
                slots[instrument].addSample(47, 2131887219);
                slots[instrument].addSample(48, 2131887220);
                slots[instrument].addSample(49, 2131887221);
                slots[instrument].addSample(50, 2131887222);
                slots[instrument].addSample(51, 2131887223);
                slots[instrument].addSample(52, 2131887224);
                slots[instrument].addSample(53, 2131887225);
                slots[instrument].addSample(54, 2131887226);
                slots[instrument].addSample(55, 2131887227);
                slots[instrument].addSample(56, 2131887228);
                slots[instrument].addSample(57, 2131887229);
                slots[instrument].addSample(58, 2131887230);
                slots[instrument].addSample(59, 2131887231);
                slots[instrument].addSample(60, 2131887232);
                slots[instrument].addSample(61, 2131887233);
                slots[instrument].addSample(62, 2131887234);
                slots[instrument].addSample(63, 2131887235);
                slots[instrument].addSample(64, 2131887236);
                slots[instrument].addSample(65, 2131887237);
                slots[instrument].addSample(66, 2131887238);
                slots[instrument].addSample(67, 2131887239);
                slots[instrument].addSample(68, 2131887240);
                slots[instrument].addSample(69, 2131887241);
                slots[instrument].addSample(70, 2131887242);
                slots[instrument].addSample(71, 2131887243);
                break;
            // Another 72 consecutive offsets, 0 through 71, matching case 63 offset for offset but
            // with a different run of second arguments.
            case 64:
                slots[instrument].addSample(0, 2131887244);
                slots[instrument].addSample(1, 2131887245);
                slots[instrument].addSample(2, 2131887246);
                slots[instrument].addSample(3, 2131887247);
                slots[instrument].addSample(4, 2131887248);
                slots[instrument].addSample(5, 2131887249);
                slots[instrument].addSample(6, 2131887250);
                slots[instrument].addSample(7, 2131887251);
                slots[instrument].addSample(8, 2131887252);
                slots[instrument].addSample(9, 2131887253);
                slots[instrument].addSample(10, 2131887254);
                slots[instrument].addSample(11, 2131887255);
                slots[instrument].addSample(12, 2131887256);
                slots[instrument].addSample(13, 2131887257);
                slots[instrument].addSample(14, 2131887258);
                slots[instrument].addSample(15, 2131887259);
                slots[instrument].addSample(16, 2131887260);
                slots[instrument].addSample(17, 2131887261);
                slots[instrument].addSample(18, 2131887262);
                slots[instrument].addSample(19, 2131887263);
                slots[instrument].addSample(20, 2131887264);
                slots[instrument].addSample(21, 2131887265);
                slots[instrument].addSample(22, 2131887266);
                slots[instrument].addSample(23, 2131887267);
                slots[instrument].addSample(24, 2131887268);
                slots[instrument].addSample(25, 2131887269);
                slots[instrument].addSample(26, 2131887270);
                slots[instrument].addSample(27, 2131887271);
                slots[instrument].addSample(28, 2131887272);
                slots[instrument].addSample(29, 2131887273);
                slots[instrument].addSample(30, 2131887274);
                slots[instrument].addSample(31, 2131887275);
                slots[instrument].addSample(32, 2131887276);
                slots[instrument].addSample(33, 2131887277);
                slots[instrument].addSample(34, 2131887278);
                slots[instrument].addSample(35, 2131887279);
                slots[instrument].addSample(36, 2131887280);
                slots[instrument].addSample(37, 2131887281);
                slots[instrument].addSample(38, 2131887282);
                slots[instrument].addSample(39, 2131887283);
                slots[instrument].addSample(40, 2131887284);
                slots[instrument].addSample(41, 2131887285);
                slots[instrument].addSample(42, 2131887286);
                slots[instrument].addSample(43, 2131887287);
                slots[instrument].addSample(44, 2131887288);
                slots[instrument].addSample(45, 2131887289);
                slots[instrument].addSample(46, 2131887290);
                slots[instrument].addSample(47, 2131887291);
                slots[instrument].addSample(48, 2131887292);
                slots[instrument].addSample(49, 2131887293);
                slots[instrument].addSample(50, 2131887294);
                slots[instrument].addSample(51, 2131887295);
                slots[instrument].addSample(52, 2131887296);
                slots[instrument].addSample(53, 2131887297);
                slots[instrument].addSample(54, 2131887298);
                slots[instrument].addSample(55, 2131887299);
                slots[instrument].addSample(56, 2131887300);
                slots[instrument].addSample(57, 2131887301);
                slots[instrument].addSample(58, 2131887302);
                slots[instrument].addSample(59, 2131887303);
                slots[instrument].addSample(60, 2131887304);
                slots[instrument].addSample(61, 2131887305);
                slots[instrument].addSample(62, 2131887306);
                slots[instrument].addSample(63, 2131887307);
                slots[instrument].addSample(64, 2131887308);
                slots[instrument].addSample(65, 2131887309);
                slots[instrument].addSample(66, 2131887310);
                slots[instrument].addSample(67, 2131887311);
                slots[instrument].addSample(68, 2131887312);
                slots[instrument].addSample(69, 2131887313);
                slots[instrument].addSample(70, 2131887314);
                slots[instrument].addSample(71, 2131887315);
                break;
        }
    }

    /**
     * Stores asset under resourceId only when the map holds no non-null value for that key, so the
     * first non-null descriptor stored for a key wins. Example: putDescriptor(7, a) followed by
     * putDescriptor(7, b) leaves a in place, and getDescriptor(7) returns a.
     */
    public void putDescriptor(Integer resourceId, AssetFileDescriptor asset) {
        // get returns null both for an absent key and for a key mapped to null. A key first stored
        // with a null asset can therefore still be overwritten by a later call.
        if (fileDescriptors.get(resourceId) == null)
            fileDescriptors.put(resourceId, asset);
    }
}
