// Stand-in for Firebase transport runtime's TransportContext
// (com.google.android.datatransport.runtime); no Firebase here. No member of it is called.
package com.google.android.datatransport.runtime;

public interface TransportContext {
}
