// Stand-in for the USB MIDI driver's input device (jp.kshoji.driver.midi, not served here).
// There is no USB here, so no device is ever attached; the app only names this type.
package jp.kshoji.driver.midi.device;

public final class MidiInputDevice {
}
