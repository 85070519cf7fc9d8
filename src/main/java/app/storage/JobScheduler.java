/*
 * Declares scheduling a metric event kind at a time, flushing, and access to the backend.
 */
package app.storage;

public interface JobScheduler {
    metrics.Backend getBackend();

    void flush();

    void schedule(long time, metrics.MetricEvent.Kind kind, String str);
}
