package com.raltatia.datacollection.interrupters;

import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.sdk.current.common.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A session starts at one event and may end at any of several.
 */
@Expose
public class Session implements Serializable {

    public static final long serialVersionUID = -2447378712701461941L;
    public ScheduleManager.Event start;
    public List<ScheduleManager.Event> ends;

    public static class Builder {

        public ScheduleManager.Event start;
        public final List<ScheduleManager.Event> ends = new ArrayList<>();

        public static ScheduleManager.Event getStart(Builder builder) {
            return builder.start;
        }

        /**
         * The built Session keeps this same list rather than a copy, so ends added to the builder
         * later also show up in that Session.
         */
        public static List getEnds(Builder builder) {
            return builder.ends;
        }

        @Expose
        public Builder addEnd(ScheduleManager.Event event) {
            this.ends.add(event);
            return this;
        }

        @Expose
        public Session build() {
            return new Session(this);
        }

        @Expose
        public Builder setStart(ScheduleManager.Event event) {
            this.start = event;
            return this;
        }
    }

    /**
     * Leaves start and ends null.
     */
    public Session() {
    }

    public Session(Builder builder) {
        this.start = Builder.getStart(builder);
        this.ends = Builder.getEnds(builder);
    }

    @Expose
    public static Session get(ScheduleManager.Event event) {
        return getBuilder().setStart(event).addEnd(event.getComplement()).build();
    }

    @Expose
    public static Builder getBuilder() {
        return new Builder();
    }
}
