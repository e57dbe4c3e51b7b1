/*
 * Holds one notification definition that Jackson reads from JSON: its name, its priority, an
 * optional repeat interval, and a listener object built by reflection from a class name. The
 * constructor turns the frequency text and unit into a Duration, then passes the name, the
 * priority and that Optional to the listener's constructor. Equality and hashing look at the name
 * alone.
 */
package com.me.ems.framework.server.notification.core;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.me.devicemanagement.framework.server.notification.NotificationListener;

import java.time.Duration;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NotificationMeta {

  private static final Logger LOGGER = Logger.getLogger(NotificationMeta.class.getName());

  private final String name;
  private final NotificationListener listener;
  /**
   * Empty when the JSON frequency is "dynamic"; otherwise holds a fixed interval.
   */
  private final Optional<Duration> frequency;
  private final PriorityType priority;


  @JsonCreator (mode = JsonCreator.Mode.PROPERTIES)
  public NotificationMeta(@JsonProperty ("listener-name") String name,
      @JsonProperty ("listener-class") String listenerClass,
      @JsonProperty ("notification-frequency") String frequency,
      @JsonProperty ("frequency-unit") FrequencyUnit unit,
      @JsonProperty ("priority") PriorityType priority) {
    this.name = name;
    this.priority = priority;
    // A frequency other than "dynamic" must be a whole number, because Long.parseLong throws
    // NumberFormatException otherwise.
    this.frequency = !frequency.equals("dynamic") ?
        Optional.of(parseFrequency(Long.valueOf(Long.parseLong(frequency)), unit)) : Optional.empty();
    // The listener class needs a public constructor that takes the name, the priority and the
    // Optional frequency; if it cannot be created, the listener is left null.
    this.listener = new GenericInstanceCreator<>(NotificationListener.class)
        .createInstanceWithConstructorArgs(listenerClass, name, priority, this.frequency);
  }

  private Duration parseFrequency(final Long frequency, final FrequencyUnit unit){
    LOGGER.log(Level.FINE, () ->
    	    String
    		    .format("Going to parse frequency for listener : %s with frequency : %d and unit : %s",
    		    	name, frequency, unit));
    final StringBuilder builder = new StringBuilder(5);
    // Builds an ISO-8601 duration: days go in the date part, while the other units need the time
    // designator T. For example, 3 DAYS gives P3D, 2 HOURS gives PT2H and 15 MINUTES gives PT15M.
    switch(unit) {
      case DAYS:
        builder.append('P');
        break;
      case HOURS:
      case MINUTES:
      case SECONDS:
        builder.append("PT");
        break;
      default:
        throw new UnsupportedOperationException(String.format("Unknown unit specified %s",unit));
    }
    return Duration.parse(builder.append(frequency).append(unit.getUnit()));
  }

  public String getName() {
    return name;
  }

  public NotificationListener getListener() {
    return listener;
  }

  public Optional<Duration> getFrequency() {
    return frequency;
  }

  public PriorityType getPriority() {
    return priority;
  }

  @Override
  public boolean equals(final Object o) {
    final boolean isEqual;
    if (this == o) {
      isEqual = true;
    } else if (o == null || getClass() != o.getClass()) {
      isEqual = false;
    } else {
      NotificationMeta that = (NotificationMeta) o;
      isEqual = getName().equals(that.getName());
    }
    // Duplicate listener names are rejected outright
    if(isEqual){
      LOGGER.log(Level.WARNING, "The {0} already exists ", getName());
      LOGGER.log(Level.WARNING, "The Contents are {0} \n {1}", new Object[]{this, o});
      throw new RuntimeException("NotificationMeta listener-names are equal");
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashing only the name keeps hashCode consistent with equals, which compares only names.
    return Objects.hash(getName());
  }

  @Override
  public String toString() {
    return String.format("NotificationMeta{name='%s', frequency=%s, priority=%s}", name, frequency,
        priority);
  }

  public enum FrequencyUnit{
    @JsonProperty ("days") DAYS('D'),
    @JsonProperty ("hours") HOURS('H'),
    @JsonProperty ("minutes") MINUTES('M'),
    @JsonProperty ("seconds") SECONDS('S');

    /**
     * ISO-8601 designator appended after the number; 'M' means minutes only because parseFrequency
     * places it after T.
     */
    private final char unit;

    FrequencyUnit(final char unit){
      this.unit = unit;
    }

    public char getUnit(){
      return unit;
    }
  }

  public enum PriorityType{
    /**
     * Without a JsonProperty, this constant is read from JSON by its constant name under Jackson's
     * default enum mapping.
     */
    IMMEDIATE,
    @JsonProperty ("high") HIGH,
    @JsonProperty ("medium") MEDIUM,
    @JsonProperty ("low") LOW,
    @JsonProperty ("dynamic") DYNAMIC;
  }
}
