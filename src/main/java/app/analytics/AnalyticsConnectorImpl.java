/*
 * Bridges the app's AnalyticsConnector calls to one AppMeasurementSdk. Each write method first
 * checks its arguments with ConnectorUtils and, when they pass, forwards them to the measurement
 * SDK; when they fail, it returns without error. The read methods pass straight through, and
 * getConditionalUserProperties converts the SDK's Bundles on the way out. getInstance lazily
 * builds one process-wide connector with double-checked locking, so only the first caller's app
 * and context decide how the SDK is set up.
 */
package app.analytics;

import com.google.android.gms.common.internal.Preconditions;

import com.google.firebase.FirebaseApp;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.events.Subscriber;

import com.google.android.gms.internal.measurement.MeasurementClient;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.internal.ConnectorUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully constructed connector
     * published by another thread.
     */
    private static volatile AnalyticsConnector instance;
    final AppMeasurementSdk measurement;
    /**
     * Concurrent map, so threads can use it without extra locking.
     */
    final Map listeners;

    AnalyticsConnectorImpl(AppMeasurementSdk sdk) {
        Preconditions.checkNotNull(sdk);
        measurement = sdk;
        listeners = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(FirebaseApp app, Context context, Subscriber subscriber) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // The second check inside the lock stops two threads that both saw null from each building
        // a connector.
        if (instance == null) {
            synchronized (AnalyticsConnectorImpl.class) {
                if (instance == null) {
                    // Sized for the single data-collection flag, which is only added for the
                    // default app; for other apps the bundle stays empty.
                    Bundle bundle = new Bundle(1);
                    if (app.isDefaultApp()) {
                        subscriber.subscribe(com.google.firebase.DataCollectionDefaultChange.class, Runnable::run, event -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", app.isDataCollectionDefaultEnabled());
                    }
                    // Later calls return this same instance, whatever app, context or subscriber
                    // they pass.
                    instance = new AnalyticsConnectorImpl(MeasurementClient.getInstance(context, null, null, null, bundle).getSdk());
                }
            }
        }
        return instance;
    }

    @Override
    public Map getUserProperties(boolean z) {
        return measurement.getUserProperties(null, null, z);
    }

    @Override
    public List getConditionalUserProperties(String str, String str2) {
        // Each Bundle from the SDK is converted in order; an empty SDK result gives an empty list.
        ArrayList arrayList = new ArrayList();
        Iterator it = measurement.getConditionalUserProperties(str, str2).iterator();
        while (it.hasNext()) {
            arrayList.add(ConnectorUtils.fromBundle((Bundle) it.next()));
        }
        return arrayList;
    }

    @Override
    public void setUserProperty(String str, String str2, Object obj) {
        // An invalid origin or property name drops the call silently rather than throwing.
        if (ConnectorUtils.isValidOrigin(str) && ConnectorUtils.isValidUserProperty(str, str2)) {
            measurement.setUserProperty(str, str2, obj);
        }
    }

    @Override
    public void clearConditionalUserProperty(String str, String str2, Bundle bundle) {
        // A null name skips validation entirely and is forwarded as is.
        if (str2 == null || ConnectorUtils.isValidEvent(str2, bundle)) {
            measurement.clearConditionalUserProperty(str, str2, bundle);
        }
    }

    @Override
    public void registerListener(AnalyticsConnector.ConditionalUserProperty listener) {
        // Listeners that fail validation are ignored; valid ones reach the SDK as a Bundle.
        if (!ConnectorUtils.isValid(listener)) {
            return;
        }
        measurement.setConditionalUserProperty(ConnectorUtils.toBundle(listener));
    }

    @Override
    public void logEvent(String str, String str2, Bundle bundle) {
        // Replaced with an empty Bundle so the validators and prepareEventParams never receive
        // null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (ConnectorUtils.isValidOrigin(str) && ConnectorUtils.isValidEvent(str2, bundle) && ConnectorUtils.isEventAllowed(str, str2, bundle)) {
            // Parameters are adjusted only after all three checks pass, and always before the
            // event is logged.
            ConnectorUtils.prepareEventParams(str, str2, bundle);
            measurement.logEvent(str, str2, bundle);
        }
    }

    @Override
    public int getMaxUserProperties(String str) {
        return measurement.getMaxUserProperties(str);
    }
}
