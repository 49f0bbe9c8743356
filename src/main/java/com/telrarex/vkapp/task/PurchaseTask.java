/*
 * Makes one in-app billing call in the background, chosen by the requestType string. "GET_SKU"
 * queries product details with the given Bundle, and "BUY_SKU" asks for a buy intent using sku and
 * developerPayload. On the UI thread, the optional progress dialog is dismissed first. A non-null
 * result then goes to PaymentActivity's matching handler. An unknown type or a RemoteException
 * gives null, and nothing is delivered.
 */
package com.telrarex.vkapp.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.telrarex.vkapp.PaymentActivity;

public class PurchaseTask extends AsyncTask<Bundle, Void, Bundle> {
    private PaymentActivity activity;
    private com.android.vending.billing.IInAppBillingService billingService;
    private ProgressDialog dialog;
    private String packageName;
    private String requestType;
    private String sku;
    private String developerPayload;

    /**
     * This constructor leaves sku and developerPayload null, which fits GET_SKU; BUY_SKU needs the
     * six-argument constructor.
     */
    public PurchaseTask(PaymentActivity activity, com.android.vending.billing.IInAppBillingService billingService, String packageName,
                        String requestType) {
        this.activity = activity;
        this.billingService = billingService;
        this.packageName = packageName;
        this.requestType = requestType;
    }

    public PurchaseTask(PaymentActivity activity, com.android.vending.billing.IInAppBillingService billingService, String packageName,
                        String requestType, String sku, String developerPayload) {
        this(activity, billingService, packageName, requestType);
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    protected Bundle queryBilling(Bundle... params) {
        try {
            if ("GET_SKU".equals(requestType)) {
                // Billing API version 3 is used with the "inapp" item type. The first Bundle is
                // passed as a clone rather than the caller's own instance.
                return billingService.getSkuDetails(3, packageName, "inapp", (Bundle) params[0].clone());
            } else if ("BUY_SKU".equals(requestType)) {
                return billingService.getBuyIntent(3, packageName, sku, "inapp", developerPayload);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Must be set before the task runs to be dismissed when the result arrives.
     */
    public void setDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    protected void deliverResult(Bundle result) {
        super.onPostExecute(result);
        if (dialog != null) {
            dialog.dismiss();
        }
        if (result != null) {
            if ("GET_SKU".equals(requestType)) {
                activity.handleSkuDetails(result);
            } else if ("BUY_SKU".equals(requestType)) {
                activity.launchBuyIntent(result);
            }
        }
    }

    @Override
    protected Bundle doInBackground(Bundle[] params) {
        return queryBilling(params);
    }

    @Override
    protected void onPostExecute(Bundle result) {
        deliverResult(result);
    }
}
