package app.util;

/**
 * The configuration RequestBuilder.withConfig takes before build; it declares no members of its
 * own.
 */
public interface ReminderScheduler {
}
