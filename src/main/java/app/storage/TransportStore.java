/*
 * Closeable store that persists transport events per context. It loads, counts, marks as sent and
 * deletes events, and records each context's next call time; callers close it to release its
 * resources.
 */
package app.storage;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

import java.io.Closeable;

public interface TransportStore extends Closeable {
    PersistedEvent persist(TransportContext transportContext, EventInternal event);

    Iterable getContexts();

    void deleteEvents(Iterable iterable);

    int countEvents();

    long getNextCallTime(TransportContext transportContext);

    void recordNextCallTime(TransportContext transportContext, long time);

    void markEventsSent(Iterable iterable);

    Iterable loadEvents(TransportContext transportContext);

    boolean hasEvents(TransportContext transportContext);
}
