package com.raltatia.datacollection.schedules;

/**
 * A named monitor that runs on a timer after the given delay; subclasses set the event that
 * triggers it.
 */
public class TimeBasedMonitorInstruction {

    public final String name;
    public final long delay;
    public ScheduleManager.Event event;

    public TimeBasedMonitorInstruction(String name, long delay) {
        this.name = name;
        this.delay = delay;
    }
}
