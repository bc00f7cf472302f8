/*
 * Describes a time-based monitor instruction that repeats: it adds a period to the name and delay
 * handled by its parent and fixes its event type to periodic.
 */
package com.raltatia.datacollection.schedules;

public class PeriodicMonitorInstruction
    extends TimeBasedMonitorInstruction {

  public final long period;

  public PeriodicMonitorInstruction(String name,
      long delay,
      long period) {
    super(name, delay);

    // Set after super, so every instance carries the PERIODIC event.
    this.event = ScheduleManager.Event.PERIODIC;
    this.period = period;
  }

  @Override public String toString() {
    final StringBuilder sb = new StringBuilder(
        "PeriodicMonitorInstruction{");
    sb.append("delay=").append(delay);
    sb.append(", period=").append(period);
    sb.append(", name='").append(name).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
