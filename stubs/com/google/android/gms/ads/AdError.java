// Stand-in for the Google Mobile Ads AdError. Callers only receive it; none reads a code or message,
// so it carries none.
package com.google.android.gms.ads;

public class AdError {
}
