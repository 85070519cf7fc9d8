// Stand-in for com.google.firebase.events.Event (no Firebase here). No event is sent here and no
// handler reads one, so it carries no type or payload.
package events;

public class Event<T> {
}
