// Stand-in for a type of Firebase's transport runtime (a client metrics event and its kind), which
// the vendored app.storage code names as metrics.MetricEvent; no Firebase here. No member of it is
// called.
package metrics;

public interface MetricEvent {
    enum Kind {
    }
}
