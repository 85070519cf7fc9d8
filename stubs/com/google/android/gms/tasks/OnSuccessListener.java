// Stand-in for Play services' com.google.android.gms.tasks.OnSuccessListener (no Play services here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
