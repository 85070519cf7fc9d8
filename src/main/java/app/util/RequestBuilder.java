/*
 * Builder contract: withConfig takes a ReminderScheduler and returns a builder, and build yields a
 * Provider.
 */
package app.util;

public interface RequestBuilder {
  Provider build();

  RequestBuilder withConfig(ReminderScheduler reminderScheduler);
}
