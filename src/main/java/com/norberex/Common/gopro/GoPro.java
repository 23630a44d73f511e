/*
 * Queries and buys the single in-app product "pro" through the Play in-app billing service bound
 * over AIDL. getStatus binds, checks billing support and owned items, unbinds, then caches a
 * GoProQueryResult so later calls answer at once. startPurchase launches the buy flow from an
 * activity, whose result must be passed to endPurchase. Every service call runs in a callback
 * given to conntectToService, because the binder exists only once the connection is established.
 */
package com.norberex.Common.gopro;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.norberex.Common.reporting.Report;
import com.norberex.Common.serviceLocator.SL;

import java.util.ArrayList;

public class GoPro {
    private IInAppBillingService _service;
    private Application _app;
    private ServiceConnection _serviceConnection;
    /**
     * Null until a query completes or a purchase succeeds; nothing here clears it, so it lasts for
     * the lifetime of the instance.
     */
    private GoProQueryResult _cachedResult;

    public GoPro() {
        _app = SL.get(Application.class);
    }

    public void getStatus(final IVersionDetailsQueryResultListener resultHandler) {
        if (_cachedResult != null) {
            resultHandler.OnGoProDetailsAvailable(_cachedResult);
        } else {

            conntectToService(new Runnable() {
                @Override
                public void run() {
                    boolean drawButton = false;
                    boolean isPro = false;
                    // If binding failed the callback still runs with _service null, giving isPro
                    // false and drawButton false, so no purchase option is shown; billing
                    // supported but no owned "pro" gives (false, true).
                    if (_service != null && isPurchaseSupported()) {
                        if (getProStatusFromGoogleService()) {
                            drawButton = false;
                            isPro = true;
                        } else {
                            drawButton = true;
                        }
                    }
                    // Unbinds before notifying the listener; later queries are answered from the
                    // cache.
                    disconnectFromService();
                    _cachedResult = new GoProQueryResult(isPro, drawButton);
                    resultHandler.OnGoProDetailsAvailable(_cachedResult);
                }
            });
        }
    }

    /**
     * Runs onDone immediately when already bound, after onServiceConnected when binding succeeds,
     * or at once with _service null when bindService refuses; callers must check _service.
     */
    private void conntectToService(final Runnable onDone) {
        if (_service != null) {
            if (onDone != null)
                onDone.run();
            return;
        }

        _serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                _service = IInAppBillingService.Stub.asInterface(iBinder);

                if (onDone != null)
                    onDone.run();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Only the binder is cleared; _serviceConnection stays set, and
                // disconnectFromService then returns without unbinding.
                _service = null;
            }
        };

        // BIND_AUTO_CREATE starts the billing service if it is not already running.
        boolean couldConnect = _app.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND"), _serviceConnection, Context.BIND_AUTO_CREATE);
        if (!couldConnect) {
            _service = null;
            _serviceConnection = null;
            if (onDone != null)
                onDone.run();
        }
    }

    private void disconnectFromService() {
        if (_serviceConnection == null || _service == null)
            return;

        _app.unbindService(_serviceConnection);

        _serviceConnection = null;
        _service = null;
    }

    private boolean getProStatusFromGoogleService() {
        boolean isPro = false;

        try {
            // Response code 0 is treated as success, and the item list then holds the skus of
            // owned in-app items.
            Bundle ownedItems = _service.getPurchases(3, _app.getPackageName(), "inapp", null);
            int responseCode = ownedItems.getInt("RESPONSE_CODE");

            if (responseCode == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                // The search stops at the first sku equal to "pro"; null entries are skipped.
                for (String sku : ownedSkus) {
                    if (sku != null && sku.equals("pro")) {
                        // found the modifikator!
                        isPro = true;
                        break;
                    }
                }
            } else {
                Report.exception("InApp RESPONSE_CODE returned: " + String.valueOf(responseCode));
            }

        } catch (RemoteException e) {
            Report.exception(e);
        }

        return isPro;
    }

    private boolean isPurchaseSupported() {
        boolean isSupported = false;
        try {
            // Any non-zero response, or a RemoteException, counts as unsupported.
            int response = _service.isBillingSupported(3, _app.getPackageName(), "inapp");
            if (response == 0) {
                isSupported = true;
            }
        } catch (RemoteException e) {
            Report.exception(e);
        }
        return isSupported;
    }

    /**
     * requestCode reaches startIntentSenderForResult so the calling activity can recognise the
     * result and forward it to endPurchase.
     */
    public void startPurchase(final Activity activity, final int requestCode) {

        Report.event("Monetization", "StartInAppPurchase", "pro", 1);

        conntectToService(new Runnable() {
            @Override
            public void run() {
                try {

                    String sku = "pro";   // ToDo: build in
                    String extraData = "";      // ToDo: build in
                    Bundle buyIntentBundle = _service.getBuyIntent(3, _app.getPackageName(), sku, "inapp", extraData);
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");
                    // On a non-zero response nothing is launched and nothing is reported.
                    if (response == 0) {

                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                requestCode, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                    }
                } catch (RemoteException e) {
                    Report.exception(e);
                } catch (IntentSender.SendIntentException e) {
                    Report.exception(e);
                }
            }
        });
    }

    /**
     * RESULT_OK caches (true, false), so getStatus then reports pro without querying; the
     * RESPONSE_CODE extra is used only in the report for unexpected result codes, and every branch
     * unbinds.
     */
    public boolean endPurchase(int resultCode, Intent data) {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

        boolean isOk;
        if (resultCode == Activity.RESULT_OK) {
            isOk = true;
            _cachedResult = new GoProQueryResult(true, false);
            Report.event("Monetization", "FinishedInAppPurchase", "pro", 1);
            disconnectFromService();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            isOk = false;
            Report.event("Monetization", "CanceledInAppPurchase", "pro", 1);
            disconnectFromService();
        } else {
            Report.exception("unkown purchase responseCode: " + responseCode);
            isOk = false;
            disconnectFromService();
        }

        return isOk;
    }
}
