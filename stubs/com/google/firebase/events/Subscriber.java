// Stand-in for com.google.firebase.events.Subscriber (no Firebase here).
package com.google.firebase.events;

import java.util.concurrent.Executor;

/**
 * This lacks the real subscribe overload that takes no Executor.
 */
public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

    <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler);
}
