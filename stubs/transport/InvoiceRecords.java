// Stand-in for Firebase transport runtime's TransportContext, which the vendored app.storage code
// names as transport.InvoiceRecords; no Firebase here. No member of it is called.
package transport;

public interface InvoiceRecords {
}
