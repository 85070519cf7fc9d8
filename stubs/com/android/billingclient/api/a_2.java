// Stand-in for Play Billing's BillingClient under its obfuscated name a_2 (no Play Store here).
// It answers as for a user who has bought nothing: setup OK, product details for every id asked
// for (title = id, price = PRICE), an empty purchase list and history. launchBillingFlow (b) answers
// OK and buys nothing. A purchase exists only after a test calls addTestPurchase, which also
// reports it to every client's PurchasesUpdateListener, as the Play Store does after a buy.
// Answers are posted to the main looper, like the real client.
// Members: c(ctx) newBuilder, g startConnection, f querySkuDetailsAsync, d queryPurchaseHistoryAsync,
// e queryPurchasesAsync, b launchBillingFlow, a acknowledgePurchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import billing.AckListener;
import billing.AckParams;
import billing.HistoryListener;
import billing.PurchasesListener;
import billing.PurchasesUpdateListener;
import billing.SetupListener;
import billing.SkuDetailsListener;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public static final String PRICE = "1.00 USD";

    private static final List<Purchase> purchases = new ArrayList<Purchase>();
    private static final List<a_2> clients = new ArrayList<a_2>();

    private final PurchasesUpdateListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private a_2(PurchasesUpdateListener listener) {
        this.listener = listener;
    }

    public static Builder c(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdateListener listener;

        public Builder d(PurchasesUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        /** enablePendingPurchases */
        public Builder b() {
            return this;
        }

        /**
         * Builds even without d or b; Play Billing's build throws IllegalArgumentException when
         * the listener is missing or pending purchases are not enabled.
         */
        public a_2 a() {
            a_2 client = new a_2(listener);
            synchronized (clients) {
                clients.add(client);
            }
            return client;
        }
    }

    private static d_2 ok() {
        return new d_2(0, "");
    }

    public void g(final SetupListener setupListener) {
        connected = true;
        handler.post(new Runnable() {
            public void run() {
                setupListener.onSetupFinished(ok());
            }
        });
    }

    public void f(final f_2 params, final SkuDetailsListener skuListener) {
        final List<SkuDetails> list = new ArrayList<SkuDetails>();
        for (String sku : params.skus) {
            list.add(new SkuDetails(sku, sku, PRICE));
        }
        handler.post(new Runnable() {
            public void run() {
                skuListener.onSkuDetailsResult(connected ? ok() : new d_2(-1, "not connected"),
                        connected ? list : null);
            }
        });
    }

    public void d(String type, final HistoryListener historyListener) {
        final List<PurchaseHistoryRecord> list = new ArrayList<PurchaseHistoryRecord>();
        synchronized (purchases) {
            for (Purchase p : purchases) list.add(new PurchaseHistoryRecord(p));
        }
        handler.post(new Runnable() {
            public void run() {
                historyListener.onHistoryResult(connected ? ok() : new d_2(-1, "not connected"), list);
            }
        });
    }

    public void e(String type, final PurchasesListener purchasesListener) {
        final List<Purchase> list;
        synchronized (purchases) {
            list = new ArrayList<Purchase>(purchases);
        }
        handler.post(new Runnable() {
            public void run() {
                // Answers OK even before g; Play Billing answers SERVICE_DISCONNECTED (-1) then.
                purchasesListener.onPurchasesResult(ok(), list);
            }
        });
    }

    /** Opens the purchase flow for the product; no purchase is made here. */
    public d_2 b(Activity activity, c_2 params) {
        // OK comes back even before g; Play Billing gives SERVICE_DISCONNECTED then.
        return ok();
    }

    public void a(AckParams params, final AckListener ackListener) {
        final String token = params.getPurchaseToken();
        // Acknowledges any token, connected or not; Play Billing answers SERVICE_DISCONNECTED
        // before setup and DEVELOPER_ERROR for an empty token.
        handler.post(new Runnable() {
            public void run() {
                ackListener.onAcknowledged(ok(), token);
            }
        });
    }

    /** For tests only: records a purchase of sku made at purchaseTime and reports it to the clients. */
    public static Purchase addTestPurchase(String sku, long purchaseTime) {
        final Purchase purchase = new Purchase(sku, purchaseTime, "test-token-" + sku + "-" + purchaseTime);
        synchronized (purchases) {
            purchases.add(purchase);
        }
        List<a_2> all;
        synchronized (clients) {
            all = new ArrayList<a_2>(clients);
        }
        for (final a_2 client : all) {
            if (client.listener == null) continue;
            client.handler.post(new Runnable() {
                public void run() {
                    List<Purchase> list = new ArrayList<Purchase>();
                    list.add(purchase);
                    client.listener.onPurchasesUpdated(ok(), list);
                }
            });
        }
        return purchase;
    }

    /** For tests only: forgets all purchases and clients. */
    public static void resetForTests() {
        synchronized (purchases) {
            purchases.clear();
        }
        synchronized (clients) {
            clients.clear();
        }
    }
}
