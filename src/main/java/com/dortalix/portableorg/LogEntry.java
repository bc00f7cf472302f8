/*
 * Represents one numbered entry with an id, optional start and end values and a done flag. Both
 * constructors format the text with the shared counter, hand it to RhythmManager.instance.addName,
 * then advance the counter, so entries created in sequence get successive numbers starting at 001.
 */
package com.dortalix.portableorg;

public class LogEntry {
    String text;
    int id;
    double startValue = 0.0;
    double endValue = 0.0;
    static int count = 1;
    boolean done;
    public LogEntry(int id, String text){
        this.id = id;
        logMessage(text);
        count++;
        done = false;
    }

    double getEndValue() {
        return endValue;
    }

    int getId() {
        return id;
    }

    double getStartValue() {
        return startValue;
    }

    void logMessage(String newMsg){
        String header;
        // Zero-pads the number to three digits: count 7 gives " 007    " before the message, 42
        // gives " 042    ", and 1000 or more is written unpadded.
        if (count < 10) header = "00" + String.valueOf(count) + "    ";
        else if (count < 100) header = "0" + String.valueOf(count) + "    ";
        else header = String.valueOf(count) + "    ";
        text = " " + header + newMsg;
        RhythmManager.instance.addName(text);
    }

    boolean isDone(){
        return done;
    }

    public LogEntry(int id, String text, double startValue, double endValue, boolean done){
        this.id = id;
        logMessage(text);
        this.startValue = startValue;
        this.endValue = endValue;
        count++;
        this.done = done;

    }
}
