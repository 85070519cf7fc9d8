// Stand-in for Firebase transport runtime's PersistedEvent, in the package of the vendored
// TransportStore that returns it; no Firebase here. No member of it is called.
package app.storage;

/**
 * Empty here; the Firebase one gives an id, context and event.
 */
public interface PersistedEvent {
}
