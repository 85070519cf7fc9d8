// Stand-in for Play services' internal measurement client (no measurement service here): one
// client per process, holding the in-memory AppMeasurementSdk stand-in.
package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public class MeasurementClient {
    private static MeasurementClient instance;

    private final AppMeasurementSdk sdk = new AppMeasurementSdk();

    public static synchronized MeasurementClient getInstance(Context context, String origin, String appId,
            String appInstanceId, Bundle options) {
        if (instance == null) instance = new MeasurementClient();
        return instance;
    }

    public AppMeasurementSdk getSdk() {
        return sdk;
    }
}
