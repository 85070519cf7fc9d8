/*
 * Holds one timeline entry's record id, timestamp, detailed flag and mutable expanded state.
 */
package app.timeline2;

public class TimeSpan {
  public long id, time;
  public boolean detailed;
  public boolean expanded;

  public TimeSpan(long id, long t, boolean detailed){
    this.id = id;
    this.time = t;
    this.expanded = false;
    this.detailed = detailed;
  }
}
