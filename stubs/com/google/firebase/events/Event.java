// Stand-in for com.google.firebase.events.Event (no Firebase here). No event is sent here and no
// handler reads one, so it carries no type or payload.
package com.google.firebase.events;

public class Event<T> {
}
