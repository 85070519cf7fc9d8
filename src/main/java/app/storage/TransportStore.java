package app.storage;

import transport.EventRecord;
import transport.InvoiceRecords;

import java.io.Closeable;

/**
 * Being Closeable, the store can go in try-with-resources, and whoever opens it must close it.
 */
public interface TransportStore extends Closeable {
    PersistedEvent persist(InvoiceRecords invoiceRecords, EventRecord event);

    Iterable getContexts();

    void deleteEvents(Iterable iterable);

    int countEvents();

    long getNextCallTime(InvoiceRecords invoiceRecords);

    void recordNextCallTime(InvoiceRecords invoiceRecords, long time);

    void markEventsSent(Iterable iterable);

    Iterable loadEvents(InvoiceRecords invoiceRecords);

    boolean hasEvents(InvoiceRecords invoiceRecords);
}
