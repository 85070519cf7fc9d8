// Stand-in for com.google.firebase.events.EventHandler (no Firebase here).
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
