// Stand-in for Firebase transport runtime's EventInternal, which the vendored app.storage code
// names as transport.EventRecord; no Firebase here. No member of it is called.
package transport;

public interface EventRecord {
}
