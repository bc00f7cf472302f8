/*
 * Event-driven schedule created through ScheduleByEventBuilder. The builder collects a name along
 * with measurement and interrupter event lists, and build passes the builder to the constructor,
 * which copies those references into the schedule.
 */
package com.raltatia.datacollection.schedules;

import com.raltatia.sdk.current.common.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

@Expose
public class ScheduleByEvent extends Schedule {

  public List<ScheduleManager.Event> measurementEvents = new ArrayList<>();

  public ScheduleByEvent(ScheduleByEventBuilder builder) {
    super();
    this.name = builder.name;
    // The lists are shared, not copied: events added to the builder after build also appear in
    // schedules it has already built.
    this.measurementEvents = builder.measurementEvents;
    this.interrupterEvents = builder.interrupterEvents;
  }

  @Expose public static ScheduleByEventBuilder getBuilder() {
    return new ScheduleByEventBuilder();
  }

  @Expose public static class ScheduleByEventBuilder {

    public String name;
    public final List<ScheduleManager.Event> interrupterEvents = new ArrayList<>();
    public final List<ScheduleManager.Event> measurementEvents = new ArrayList<>();

    /**
     * Returns the builder itself so calls can be chained.
     */
    @Expose public ScheduleByEventBuilder addMeasurementEvent(ScheduleManager.Event event) {
      this.measurementEvents.add(event);
      return this;
    }

    @Expose public ScheduleByEvent build() {
      return new ScheduleByEvent(this);
    }
  }
}
