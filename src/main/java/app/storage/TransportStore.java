package app.storage;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

import java.io.Closeable;

/**
 * Being Closeable, the store can go in try-with-resources, and whoever opens it must close it.
 */
public interface TransportStore extends Closeable {
    PersistedEvent persist(TransportContext invoiceRecords, EventInternal event);

    Iterable getContexts();

    void deleteEvents(Iterable iterable);

    int countEvents();

    long getNextCallTime(TransportContext invoiceRecords);

    void recordNextCallTime(TransportContext invoiceRecords, long time);

    void markEventsSent(Iterable iterable);

    Iterable loadEvents(TransportContext invoiceRecords);

    boolean hasEvents(TransportContext invoiceRecords);
}
