// Stand-in for the Google Mobile Ads InitializationStatus. No adapter is initialised here, so it
// carries no status; callers only receive it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
