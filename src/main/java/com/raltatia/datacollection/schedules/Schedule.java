/*
 * Serializable base holding a schedule's name and the events that interrupt it, with a readable
 * toString.
 */
package com.raltatia.datacollection.schedules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Schedule implements Serializable {

  public static final long serialVersionUID = -407696238949008847L;

  public String name;
  /**
   * Starts as an empty list so events can be added without a null check; ScheduleByEvent swaps in
   * its builder's list.
   */
  public List<ScheduleManager.Event> interrupterEvents = new ArrayList<>();

  public Schedule() {

  }

  @Override public String toString() {
    StringBuilder sb = new StringBuilder("Schedule{");
    sb.append("name='").append(name).append('\'');
    sb.append(", interrupterEvents=").append(interrupterEvents);
    sb.append('}');
    return sb.toString();
  }

}
