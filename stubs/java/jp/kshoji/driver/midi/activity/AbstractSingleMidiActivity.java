// Stand-in for the USB MIDI driver's activity base class (jp.kshoji.driver.midi, not served here).
// It declares the driver's callbacks as no-ops. There is no USB here, so no device attaches and
// none of them fires by itself.
package jp.kshoji.driver.midi.activity;

import android.app.Activity;
import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;

import jp.kshoji.driver.midi.device.MidiInputDevice;
import jp.kshoji.driver.midi.device.MidiOutputDevice;

public abstract class AbstractSingleMidiActivity extends Activity {

    public void onDeviceAttached(@NonNull UsbDevice usbDevice) { }

    public void onDeviceDetached(@NonNull UsbDevice usbDevice) { }

    public void onMidiInputDeviceAttached(@NonNull MidiInputDevice midiInputDevice) { }

    public void onMidiOutputDeviceAttached(@NonNull MidiOutputDevice midiOutputDevice) { }

    public void onMidiInputDeviceDetached(@NonNull MidiInputDevice midiInputDevice) { }

    public void onMidiOutputDeviceDetached(@NonNull MidiOutputDevice midiOutputDevice) { }

    public void onMidiMiscellaneousFunctionCodes(@NonNull MidiInputDevice sender, int cable, int byte1, int byte2, int byte3) { }

    public void onMidiCableEvents(@NonNull MidiInputDevice sender, int cable, int byte1, int byte2, int byte3) { }

    public void onMidiSystemCommonMessage(@NonNull MidiInputDevice sender, int cable, byte[] bytes) { }

    public void onMidiSystemExclusive(@NonNull MidiInputDevice sender, int cable, byte[] systemExclusive) { }

    public void onMidiNoteOff(@NonNull MidiInputDevice sender, int cable, int channel, int note, int velocity) { }

    public void onMidiNoteOn(@NonNull MidiInputDevice sender, int cable, int channel, int note, int velocity) { }

    public void onMidiPolyphonicAftertouch(@NonNull MidiInputDevice sender, int cable, int channel, int note, int pressure) { }

    public void onMidiControlChange(@NonNull MidiInputDevice sender, int cable, int channel, int function, int value) { }

    public void onMidiProgramChange(@NonNull MidiInputDevice sender, int cable, int channel, int program) { }

    public void onMidiChannelAftertouch(@NonNull MidiInputDevice sender, int cable, int channel, int pressure) { }

    public void onMidiPitchWheel(@NonNull MidiInputDevice sender, int cable, int channel, int amount) { }

    public void onMidiSingleByte(@NonNull MidiInputDevice sender, int cable, int byte1) { }

    public void onMidiTimeCodeQuarterFrame(@NonNull MidiInputDevice sender, int cable, int timing) { }

    public void onMidiSongSelect(@NonNull MidiInputDevice sender, int cable, int song) { }

    public void onMidiSongPositionPointer(@NonNull MidiInputDevice sender, int cable, int position) { }

    public void onMidiTuneRequest(@NonNull MidiInputDevice sender, int cable) { }

    public void onMidiTimingClock(@NonNull MidiInputDevice sender, int cable) { }

    public void onMidiStart(@NonNull MidiInputDevice sender, int cable) { }

    public void onMidiContinue(@NonNull MidiInputDevice sender, int cable) { }

    public void onMidiStop(@NonNull MidiInputDevice sender, int cable) { }

    public void onMidiActiveSensing(@NonNull MidiInputDevice sender, int cable) { }

    public void onMidiReset(@NonNull MidiInputDevice sender, int cable) { }
}
