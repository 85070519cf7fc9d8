// Stand-in for a type of Firebase's transport runtime (a metrics backend), which the vendored
// app.storage code names as metrics.Backend; no Firebase here. No member of it is called.
package metrics;

public interface Backend {
}
