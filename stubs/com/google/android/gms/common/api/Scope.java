// Stand-in for Play services' com.google.android.gms.common.api.Scope (no Play services here).
// Nothing reads a scope back, so its URI is not kept.
package com.google.android.gms.common.api;

public class Scope {
    public Scope(String scopeUri) {
    }
}
