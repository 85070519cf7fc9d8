// Stand-in for com.google.firebase.events.EventHandler (no Firebase here).
package events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
