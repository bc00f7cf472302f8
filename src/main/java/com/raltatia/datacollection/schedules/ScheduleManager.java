package com.raltatia.datacollection.schedules;

/**
 * Holds the events that start and stop schedules and sessions.
 */
public class ScheduleManager {

    /**
     * An event that opens a state names the event that closes it as its complement, and the other
     * way round. Events with no opposite have EMPTY as their complement.
     */
    public enum Event {
        EMPTY,
        PERIODIC,
        CALL_STARTED,
        CALL_ENDED,
        BATTERY_LOW,
        BATTERY_OKAY;

        public Event getComplement() {
            switch (this) {
                case CALL_STARTED:
                    return CALL_ENDED;
                case CALL_ENDED:
                    return CALL_STARTED;
                case BATTERY_LOW:
                    return BATTERY_OKAY;
                case BATTERY_OKAY:
                    return BATTERY_LOW;
                default:
                    return EMPTY;
            }
        }
    }
}
