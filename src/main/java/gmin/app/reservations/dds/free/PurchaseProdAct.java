/*
 * Lists the in-app products whose keys come from ProductExpiry.getAllKeys, shows each one's price
 * or expiry, and lets the user buy the ones that are not currently active. Once the SetupListener
 * reports code 0, queryPurchases fetches product details and then purchase history, acknowledges
 * every history entry, and sends a local broadcast. The receiver registered in onCreate answers
 * with refreshPurchases, which pairs each product with its history record and posts addProductView
 * for it on the main handler. Results live in static lists and flags, so a restarted instance sees
 * whatever queryPurchases last left there. A five-second timer restarts the screen unless
 * refreshPurchases clears startTime first.
 */
package gmin.app.reservations.dds.free;

import app.data.ProductExpiry;

import billing.AckListener;
import billing.AckParams;
import billing.HistoryListener;
import billing.PurchasesListener;
import billing.PurchasesUpdateListener;
import billing.SetupListener;
import billing.SkuDetailsListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.ArrayList;
import java.util.List;

public class PurchaseProdAct extends androidx.activity.ComponentActivity {

    private com.android.billingclient.api.a_2 billingClient;
    private android.os.Handler handler;
    private LocalBroadcastManager localBroadcastManager;
    private IntentFilter intentFilter;
    private BroadcastReceiver purchaseReceiver;
    /**
     * Source of view ids for the cart buttons. Each addProductView call increments it before use,
     * so the first product's button gets 2019 and the second gets 2020, and each label column is
     * laid out relative to its own button's id.
     */
    private int buttonIdCounter = 2018;
    /**
     * Set by startTimeout and reset to 0 by refreshPurchases; the timer's onFinish restarts the
     * screen only while it is non-zero.
     */
    private long startTime = 0;
    private CountDownTimer timeoutTimer;

    /**
     * Static, so the lists and flags outlive a single instance, including the one reopened through
     * acr_btnGo; queryPurchases clears both lists and resets both flags before each new request.
     */
    private static java.util.List skuDetails;
    private static java.util.List purchaseHistory;
    /**
     * skuLoaded is set in the product-details callback and historyLoaded in the history callback;
     * the broadcast that builds the rows is sent only after historyLoaded is set, and only while
     * skuLoaded is true.
     */
    private static boolean skuLoaded;
    private static boolean historyLoaded;

    /**
     * Builds one product row and appends it to acr_linClProducts, so it must run on the main
     * thread; this is why refreshPurchases posts it through handler. A product with no history
     * record, or with one that ProductExpiry.isExpired reports as expired, gets the price text and
     * a clickable cart button. Any other product gets the expiry label, a disabled button with no
     * click listener, and has the record's time written back through savePurchaseTime.
     */
    private synchronized void addProductView(final com.android.billingclient.api.SkuDetails skuDetails, final String sku, final com.android.billingclient.api.PurchaseHistoryRecord purchHistory) {

        skuDetails.c();

        TextView titleView = new TextView(getApplicationContext());
        app.data.ThemeUtils.setTextViewAppearance(getApplicationContext(), titleView, 2131887327);
        titleView.setTextColor(app.data.ThemeUtils.getThemeColor(PurchaseProdAct.this, R.attr.akn_text_color));
        titleView.setText(skuDetails.a());

        final TextView descView = new TextView(getApplicationContext());
        app.data.ThemeUtils.setTextViewAppearance(getApplicationContext(), descView, 2131887327);
        descView.setTextColor(app.data.ThemeUtils.getThemeColor(PurchaseProdAct.this, R.attr.agw_description_text_color));
        descView.setPadding(getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_8dp), getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_4dp), getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_8dp), getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_4dp));
        descView.setText(getString(R.string.premium_cost) + "  " + skuDetails.b());

        // Stays empty when there is no history record; in that case expView is built but never
        // added, because descView is shown instead.
        String expStr = "";
        if (purchHistory != null) {
            expStr = ProductExpiry.formatExpiryLabel(PurchaseProdAct.this, sku, purchHistory.b());
        }

        final TextView expView = new TextView(getApplicationContext());
        app.data.ThemeUtils.setTextViewAppearance(getApplicationContext(), expView, 2131887327);
        expView.setTextColor(app.data.ThemeUtils.getThemeColor(PurchaseProdAct.this, R.attr.akw_warning_text_color));
        expView.setText(getString(R.string.purchase_expiration) + "  " + expStr);
        expView.setPadding(getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_8dp), getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_4dp), getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_8dp), getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_4dp));

        // Incremented before use so that the LEFT_OF rule below refers to this row's button and
        // not the previous row's.
        buttonIdCounter++;
        ImageButton imageButton = new ImageButton(getApplicationContext());
        imageButton.setId(buttonIdCounter);
        // Theme modes below 4 get the black cart icon, and all other modes get the white one.
        if (app.data.ThemeUtils.getThemeMode(PurchaseProdAct.this) < 4) {
            imageButton.setImageResource(R.drawable.aqc_baseline_shopping_cart_black_24);
        }else {
            imageButton.setImageResource(R.drawable.aqc_baseline_shopping_cart_white_24);
        }
        imageButton.setBackgroundResource(app.data.ThemeUtils.getThemeResourceId(PurchaseProdAct.this, R.attr.selectableItemBackground));
        imageButton.setPadding(getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_8dp), getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_4dp), getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_8dp), getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_4dp));

        ProductExpiry pe = new ProductExpiry();
        // The click listener is attached only for products that can be bought now. Active
        // purchases keep a button without a listener, and that button is also disabled further
        // down.
        if (purchHistory == null || pe.isExpired(sku, purchHistory.b())) {
            imageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Builds the flow params from this row's skuDetails and hands them to
                    // billingClient together with this activity.
                    com.android.billingclient.api.c_2 billingFlowParams = com.android.billingclient.api.c_2.a().b(skuDetails).a();
                    billingClient.b(PurchaseProdAct.this, billingFlowParams).b();
                }
            });
        }

        android.widget.LinearLayout.LayoutParams viewLayout = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        viewLayout.setMargins(0, getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_4dp), 0, getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_4dp));

        android.widget.LinearLayout infoLayout = new android.widget.LinearLayout(getApplicationContext());
        android.widget.LinearLayout.LayoutParams viewLayout2 = new android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayout.setLayoutParams(viewLayout2);
        infoLayout.setOrientation(android.widget.LinearLayout.VERTICAL);

        RelativeLayout panelLayout = new RelativeLayout(getApplicationContext());
        panelLayout.setBackgroundColor(1152035498);
        RelativeLayout.LayoutParams relativeLayParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        panelLayout.setLayoutParams(relativeLayParam);
        panelLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_8dp),
                getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_5dp),
                getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_5dp),
                getResources().getDimensionPixelSize(R.dimen.afr_dimen_standard_5dp));

        RelativeLayout.LayoutParams layParamLabs = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layParamLabs.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layParamLabs.addRule(RelativeLayout.CENTER_VERTICAL);
        // Keeps the text column from running under the button; it depends on the id set on
        // imageButton above.
        layParamLabs.addRule(RelativeLayout.LEFT_OF, buttonIdCounter);

        RelativeLayout.LayoutParams layParamBtn = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layParamBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layParamBtn.addRule(RelativeLayout.CENTER_VERTICAL);

        infoLayout.addView(titleView, viewLayout2);
        // Uses the same condition as the listener check above, so a row with a buyable product
        // never shows the expiry label and a row with a clickable button never shows it either.
        if (purchHistory == null || pe.isExpired(sku, purchHistory.b())) {
            infoLayout.addView(descView, viewLayout2);
        }else {
            infoLayout.addView(expView, viewLayout2);
            imageButton.setEnabled(false);
            // Rewrites the stored time for a still-active purchase every time the list is built,
            // keyed by the sku string.
            savePurchaseTime(sku, purchHistory.b());
        }

        panelLayout.addView(infoLayout, layParamLabs);
        panelLayout.addView(imageButton, layParamBtn);

        android.widget.LinearLayout prodLayout = (android.widget.LinearLayout) findViewById(R.id.acr_linClProducts);
        prodLayout.addView(panelLayout, viewLayout);
    }


    /**
     * The action is the package name plus ".pu", which matches the filter registered in onCreate,
     * so purchaseReceiver picks it up and calls refreshPurchases. Nothing is sent before onCreate
     * has set localBroadcastManager.
     */
    private void sendUpdateBroadcast() {
        if (localBroadcastManager != null) {
            Intent intent = new Intent();
            intent.setAction(getPackageName() + ".pu");
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Runs from purchaseReceiver once both lists are loaded. For each product it takes the first
     * history record whose sku entries all equal that product's key, or null when no record
     * matches; a record listing no entries also passes this test. It then posts addProductView for
     * the product, hides the progress panel and disarms the restart timer.
     */
    private synchronized void refreshPurchases() {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        ProductExpiry pe = new ProductExpiry();
        for (final com.android.billingclient.api.SkuDetails skuDetail : (java.util.List<com.android.billingclient.api.SkuDetails>) skuDetails) {

            final com.android.billingclient.api.PurchaseHistoryRecord[] purchaseRec = {null};
            for (int h = 0; h < purchaseHistory.size(); h++) {
                final boolean[] isFound = {true};

                for (String sku : ((com.android.billingclient.api.PurchaseHistoryRecord) purchaseHistory.get(h)).e()) {
                    if (!sku.equals(skuDetail.c())) {
                        isFound[0] = false;
                    }
                }

                if (isFound[0] == true) {
                    purchaseRec[0] = ((com.android.billingclient.api.PurchaseHistoryRecord) purchaseHistory.get(h));
                    cal.setTimeInMillis(((com.android.billingclient.api.PurchaseHistoryRecord) purchaseHistory.get(h)).b());
                    cal.setTimeInMillis(purchaseRec[0].b());
                    break;
                }
            }

            final com.android.billingclient.api.PurchaseHistoryRecord purchHistory = purchaseRec[0];
            // Posted so the views are created on the handler's thread; the record is first copied
            // into a final local so the anonymous Runnable can capture it.
            handler.post(new Runnable() {
                public void run() {
                    addProductView(skuDetail, skuDetail.c(), purchHistory);
                }
            });
        }

        // Posted after all the row Runnables on the same handler, so the progress panel hides only
        // after every row has been added.
        handler.post(new Runnable() {
            public void run() {
                findViewById(R.id.acr_constraintProgress).setVisibility(View.GONE);
            }
        });

        // Clearing startTime keeps onFinish from restarting the screen even if cancel throws.
        startTime = 0;
        if (timeoutTimer != null) {
            try {
                timeoutTimer.cancel();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Starts a full reload. It clears the rows and shows progress, returns early with the
     * no-internet message when offline, and otherwise requests details for every key from
     * ProductExpiry.getAllKeys; the history request is made inside that callback. UI changes go
     * through handler because this method is also called from billing callbacks.
     */
    private synchronized void queryPurchases() {

        handler.post(new Runnable() {
            public void run() {
                android.widget.LinearLayout prodLayout = (android.widget.LinearLayout) findViewById(R.id.acr_linClProducts);
                prodLayout.removeAllViews();

                findViewById(R.id.acr_constraintProgress).setVisibility(View.VISIBLE);
            }
        });


        int netStat = app.dialogs.NetworkUtils.isNetworkConnected(PurchaseProdAct.this);
        // A status of 0 from NetworkUtils is treated as offline, and in that case no billing
        // request is made.
        if (netStat == 0) {
            handler.post(new Runnable() {
                public void run() {
                    ((TextView) findViewById(R.id.acr_txtErrorMsg)).setText(getString(R.string.no_internet_access));
                    ((TextView) findViewById(R.id.acr_txtErrorMsg)).setVisibility(View.VISIBLE);
                }
            });
            return;
        }else {
            handler.post(new Runnable() {
                public void run() {
                    ((TextView) findViewById(R.id.acr_txtErrorMsg)).setText("");
                    ((TextView) findViewById(R.id.acr_txtErrorMsg)).setVisibility(View.GONE);
                    findViewById(R.id.acr_btnRefresh).setVisibility(View.VISIBLE);
                }
            });
        }

        // Both flags must be false before the requests start; otherwise a broadcast could rebuild
        // the rows from stale lists.
        skuLoaded = false;
        historyLoaded = false;

        if (skuDetails != null) {
            skuDetails.clear();
        }
        if (purchaseHistory != null) {
            purchaseHistory.clear();
        }

        ProductExpiry pe = new ProductExpiry();
        List<String> skuList = pe.getAllKeys();

        com.android.billingclient.api.f_2.a_2 params = com.android.billingclient.api.f_2.c();

        // Product type "inapp", the same type used for the history request and for the purchase
        // queries in onCreate and onResume.
        params.b(skuList).c("inapp");

        billingClient.f(params.a(), new SkuDetailsListener() {
            @Override
            public void onSkuDetailsResult(com.android.billingclient.api.d_2 billingResult, List skuDetailsList) {
                // The returned list replaces the static field. The history request is only made
                // after this point, so the two results always arrive in this order.
                skuDetails = skuDetailsList;
                if (skuDetails != null) {
                    for (final com.android.billingclient.api.SkuDetails skuDetailss : (java.util.List<com.android.billingclient.api.SkuDetails>) skuDetails) {
                    }
                }
                skuLoaded = true;

                billingClient.d("inapp",
                  new HistoryListener() {
                      @Override
                      public void onHistoryResult(com.android.billingclient.api.d_2 billingResult, List list) {
                          // For result codes -1, 2 and -3, no list is stored and historyLoaded
                          // stays false, so no broadcast is sent and no rows are built. Instead
                          // the progress panel is hidden and a dialog shows the
                          // sign_in_after_purchases text.
                          if (billingResult.b() == -1 || billingResult.b() == 2 || billingResult.b() == -3) {

                              handler.post(new Runnable() {
                                  public void run() {
                                      findViewById(R.id.acr_constraintProgress).setVisibility(View.GONE);
                                  }
                              });

                              android.content.Context context = PurchaseProdAct.this;
                              app.data.ThemeUtils.showProgressDialog(PurchaseProdAct.this, context.getString(R.string.sign_in_after_purchases));


                              return;
                          }else {

                              // A null list becomes an empty one so that the loop below and
                              // refreshPurchases can iterate it.
                              if (list == null) {
                                  purchaseHistory = new java.util.ArrayList<PurchaseHistoryRecord>();
                              }else {
                                  purchaseHistory = list;
                              }

                              if (list != null && list.isEmpty()) {
                              }

                              // Every sku of every history record is acknowledged again on each
                              // reload; a record with two sku entries leads to two calls with the
                              // same token.
                              for (final com.android.billingclient.api.PurchaseHistoryRecord purchaseHist : (java.util.List<com.android.billingclient.api.PurchaseHistoryRecord>) purchaseHistory) {
                                  for (String sku : purchaseHist.e()) {
                                      acknowledgePurchase(purchaseHist.c(), sku, purchaseHist.b());
                                  }
                              }

                              historyLoaded = true;
                              // skuLoaded was set before this history request was made, so this
                              // normally holds here; the broadcast is what triggers
                              // refreshPurchases.
                              if (skuLoaded) {
                                  sendUpdateBroadcast();
                              }

                          }
                      }
                  });
            }
        });
    }

    /**
     * Writes into the SharedPreferences file named after the package, in private mode, using the
     * sku as the key. commit writes synchronously, so the value is stored when this method
     * returns.
     */
    private synchronized void savePurchaseTime(String sku, long purchaseTime) {
        android.content.SharedPreferences sharePref = getSharedPreferences(getPackageName(), 0);
        android.content.SharedPreferences.Editor edit = sharePref.edit();
        edit.putLong(sku, purchaseTime);
        edit.commit();
    }

    /**
     * Called once, from onCreate. The CountDownTimer runs for five seconds with one-second ticks
     * that do nothing.
     */
    private void startTimeout() {

        // restarts the screen if the products were not shown within five seconds
        startTime = System.currentTimeMillis();
        timeoutTimer = new android.os.CountDownTimer(5 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (startTime != 0) {
                    // Reuses acr_btnGo's handler, which finishes this activity and reopens it
                    // after 300 ms.
                    findViewById(R.id.acr_btnGo).callOnClick();
                }
            }
        };

        timeoutTimer.start();

    }

    /**
     * Sends an acknowledgement for one purchase token. On result code 0 it stores the time for the
     * sku, but only when the sku is non-empty and ProductExpiry.isExpired says the purchase is
     * still active. It does nothing while billingClient is null.
     */
    synchronized void acknowledgePurchase(final String purchaseToken, final String sku, final long purchaseTime) {

        // Read once into a local variable so that the null check and the call below use the same
        // instance.
        final com.android.billingclient.api.a_2 finalBillingClient = billingClient;

        if (finalBillingClient == null) {
            return;
        }

        AckParams acknowledgePurchaseParams = AckParams.newBuilder().setPurchaseToken(purchaseToken).build();

        AckListener acknowledgePurchaseResponseListener = new AckListener() {
            @Override
            public void onAcknowledged(com.android.billingclient.api.d_2 billingResult, String str) {
                if (billingResult.b() == 0) {

                    ProductExpiry pe = new ProductExpiry();
                    if (sku != null && !sku.isEmpty() && !pe.isExpired(sku, purchaseTime)) {
                        savePurchaseTime(sku, purchaseTime);
                    }

                }
            }
        };

        finalBillingClient.a(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

    }

    /**
     * Only result code 0 starts loading. With any other code, startTime stays set, so the timer
     * started in onCreate will restart the screen.
     */
    private final SetupListener connectionListener = new SetupListener() {

        @Override
        public void onSetupFinished(com.android.billingclient.api.d_2 billingResult) {
            if (billingResult.b() == 0) {
                //on successful connection query purchases
                queryPurchases();

            }
        }

        @Override
        public void onDisconnected() {
        }
    };

    /**
     * Passed to the billing client builder in onCreate. On code 0 with a non-null list, each sku
     * of each purchase is acknowledged and queryPurchases then rebuilds every row, so a fresh
     * purchase shows as active.
     */
    private final PurchasesUpdateListener purchasesListener = new PurchasesUpdateListener() {
        @Override
        public void onPurchasesUpdated(com.android.billingclient.api.d_2 result, List purchases) {
            // handling purchases
            if (result.b() == 0 && purchases != null) {
                for (final com.android.billingclient.api.Purchase purchase : (java.util.List<com.android.billingclient.api.Purchase>) purchases) {
                    ArrayList<String> skuList = purchase.e();
                    for (String sku : ((java.util.List<java.lang.String>) skuList)) {

                        acknowledgePurchase(purchase.c(), sku, purchase.b());
                    }
                }
                queryPurchases();
            }else {
                result.b();
            }
        }
    };

    /**
     * purchaseReceiver is registered before the billing client is created, so it is already
     * listening when queryPurchases sends its broadcast. The timer is started last, after all
     * setup.
     */
    protected void onCreate(android.os.Bundle bundle) {
        super.onCreate(bundle);
        app.data.ThemeUtils.applyThemeWithDefault(this);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_purchase_prod);
        app.data.ThemeUtils.applyEdgeToEdge(this, R.id.scrollV);
        handler = new android.os.Handler();
        localBroadcastManager = LocalBroadcastManager.getInstance(PurchaseProdAct.this);

        intentFilter = new IntentFilter();
        intentFilter.addAction(getPackageName() + ".pu");
        purchaseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshPurchases();
            }
        };
        localBroadcastManager.registerReceiver(purchaseReceiver, intentFilter);

        findViewById(R.id.acr_btnGo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The 300 ms delay runs before finish and the restart. The new instance is started
                // with NEW_TASK, with the extra "rst" set to 1, and with no transition animation.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        setResult(android.app.Activity.RESULT_OK);
                        finish();

                        Intent restartActivity = new Intent(PurchaseProdAct.this, PurchaseProdAct.this.getClass()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        restartActivity.putExtra("rst", 1);
                        PurchaseProdAct.this.startActivity(restartActivity);
                        overridePendingTransition(0, 0);
                    }
                }, 300);

            }
        });

        findViewById(R.id.acr_btnCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // The client is built with purchasesListener; connectionListener then receives the setup
        // result that starts queryPurchases.
        billingClient = com.android.billingclient.api.a_2.c(this).d(purchasesListener).b().a();

        billingClient.g(connectionListener);

        billingClient.e("inapp",
          new PurchasesListener() {
              @Override
              public void onPurchasesResult(com.android.billingclient.api.d_2 dr, java.util.List purchases) {

              }
          });

        startTimeout();
    }

    /**
     * Re-checks the connection every time the screen returns. When offline, it also hides the
     * refresh button besides showing the message.
     */
    protected void onResume() {
        super.onResume();
        if (billingClient != null) {
            billingClient.e("inapp",
              new PurchasesListener() {
                  @Override
                  public void onPurchasesResult(com.android.billingclient.api.d_2 dr, java.util.List purchases) {

                  }
              });
        }
        int netStat = app.dialogs.NetworkUtils.isNetworkConnected(PurchaseProdAct.this);
        if (netStat == 0) {
            ((TextView) findViewById(R.id.acr_txtErrorMsg)).setText(getString(R.string.no_internet_access));
            ((TextView) findViewById(R.id.acr_txtErrorMsg)).setVisibility(View.VISIBLE);
            findViewById(R.id.acr_btnRefresh).setVisibility(View.GONE);
        }else {
            ((TextView) findViewById(R.id.acr_txtErrorMsg)).setText("");
            ((TextView) findViewById(R.id.acr_txtErrorMsg)).setVisibility(View.GONE);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Cancelling here means a screen left in the background is not restarted by the timer;
     * startTime keeps its value.
     */
    protected void onStop() {
        super.onStop();
        if (timeoutTimer != null) {
            try {
                timeoutTimer.cancel();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Cancels the timer and unregisters purchaseReceiver so that neither can act on this destroyed
     * instance; exceptions from either step are ignored.
     */
    protected void onDestroy() {
        super.onDestroy();

        if (timeoutTimer != null) {
            try {
                timeoutTimer.cancel();
            } catch (Exception e) {
            }
        }

        if (purchaseReceiver != null) {
            try {
                localBroadcastManager.unregisterReceiver(purchaseReceiver);
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);

    }

    /**
     * Reapplies the edge-to-edge insets to scrollV after a configuration change that the activity
     * handles itself.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        app.data.ThemeUtils.applyEdgeToEdge(this, R.id.scrollV);
    }
}
