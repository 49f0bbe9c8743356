// Stand-in for the Play Store's billing service: it lists the requested SKUs that its catalogue holds,
// with their prices, and answers every purchase unpaid (no BUY_INTENT, RESPONSE_CODE 3: billing unavailable).
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBilling extends IInAppBillingService.Stub {
    private static final Map<String, String> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("no_ads_one_week", "$0.99");
        PRICES.put("no_ads_one_month", "$2.99");
        PRICES.put("no_ads_three_months", "$6.99");
        PRICES.put("no_ads_six_months", "$11.99");
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (PRICES.containsKey(sku)) {
                // Only productId, type and price are given. The Play Store's details also carry a
                // title, a description, the price in micros and the currency code.
                details.add("{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price\":\"" + PRICES.get(sku) + "\"}");
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 3);
        return result;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 0;
    }
}
