/*
 * Tracks an ad-free subscription as an end time in epoch milliseconds plus the most recent order,
 * all stored as strings in a KeyValueStore. addOrder extends the end from the current end while it
 * is still active, otherwise from now, and overwrites the stored order; grantDefaultSubscription
 * adds a 15-minute review order only when nothing is active.
 */
package com.telrarex.vkapp.util;

import android.content.Context;

import com.telrarex.core.storage.KeyValueStore;
import com.telrarex.vkapp.model.Order;

import java.util.Calendar;
import java.util.Date;

public class SubscriptionManager {

    public static String disableAdMinuteSku = "disable_ad_minute";
    public static String noAdsOneWeekSku = "no_ads_one_week";
    public static String noAdsOneMonthSku = "no_ads_one_month";
    public static String noAdsThreeMonthsSku = "no_ads_three_months";
    public static String noAdsSixMonthsSku = "no_ads_six_months";
    public static String rewardedVideoOrderType = "REWARDED_VIDEO";

    public static String testPurchasedSku = "android.test.purchased";

    private static String reviewOrderType = "REVIEW";

    private KeyValueStore preferences;

    public SubscriptionManager(Context context) {
        preferences = new KeyValueStore(context);
    }

    /**
     * Uses Calendar arithmetic in the default time zone and locale, so adding a month to the last
     * day of a longer month lands on the last day of the shorter one.
     */
    private static long addCalendarField(long milliseconds, int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(milliseconds));
        calendar.add(calendarField, amount);
        Date nextDate = calendar.getTime();
        return nextDate.getTime();
    }

    public static String createSignature(String email, String sku) {
        // Date.toString has one-second resolution, so the same email and sku within one second
        // give the same hash; getBytes uses the platform charset.
        String subscriptionSignatureData = email + new Date().toString() + sku;
        return org.apache.commons.codec.digest.DigestUtils.md5Hex(subscriptionSignatureData.getBytes());
    }

    private void saveOrder(Order order) {
        preferences.put("order_key", order.getOrderId());
        preferences.put("order_type", order.getOrderType());
        preferences.put("order_start_date", String.valueOf(order.getStartDate()));
        preferences.put("order_end_date", String.valueOf(order.getEndDate()));
        preferences.put("order_saved_flag", String.valueOf(order.isSaved()));
    }

    public Order loadOrder() {
        String orderId = preferences.get("order_key");
        String orderType = preferences.get("order_type");
        if (orderType.isEmpty()) {
            orderType = "EMPTY";
        }
        String startDateStr = preferences.get("order_start_date");
        // Missing fields get defaults: type EMPTY, start now, end the current subscription end,
        // saved false.
        long startDate = startDateStr.isEmpty() ? new Date().getTime() : Long.valueOf(startDateStr);
        String endDateStr = preferences.get("order_end_date");
        long endDate = endDateStr.isEmpty() ? getSubscriptionEnd() : Long.valueOf(endDateStr);
        String orderSavedFlag = preferences.get("order_saved_flag");
        boolean isOrderSaved = Boolean.valueOf(orderSavedFlag);
        return new Order(orderId, orderType, startDate, endDate, isOrderSaved);
    }

    public void addOrder(int calendarField, int amount, String orderId, String orderType) {
        // Extends rather than restarts: an active end T plus one week yields start T and end T
        // plus a week; an expired or unset end starts from now.
        long nextSubscription = hasActiveSubscription() ? getSubscriptionEnd() : new Date().getTime();
        long subscriptionEnd = addCalendarField(nextSubscription, calendarField, amount);
        setSubscriptionEnd(subscriptionEnd);

        Order order = new Order();
        order.setOrderId(orderId);
        order.setOrderType(orderType);
        order.setStartDate(nextSubscription);
        order.setEndDate(subscriptionEnd);
        // Matches the rewarded-video constant against the order id and the review constant against
        // the type; either marks the order saved at once.
        if (rewardedVideoOrderType.equals(orderId) || reviewOrderType.equals(orderType)) {
            order.setSaved(true);
        }
        saveOrder(order);
    }

    public void setSubscriptionEnd(long milliseconds) {
        preferences.put("subscription_key", String.valueOf(milliseconds));
    }

    public void setOrderSaved(boolean isOrderSaved) {
        // Writes the same key saveOrder uses, updating the flag of the stored order only.
        preferences.put("order_saved_flag", Boolean.valueOf(isOrderSaved).toString());
    }

    public String getOrderId() {
        return preferences.get("order_key");
    }

    public boolean isOrderSaved() {
        String isOrderSavedStr = preferences.get("order_saved_flag");
        return Boolean.valueOf(isOrderSavedStr);
    }

    public long getSubscriptionEnd() {
        String milliseconds = preferences.get("subscription_key");
        return milliseconds.isEmpty() ? 0 : Long.valueOf(milliseconds);
    }

    public boolean hasActiveSubscription() {
        long subscriptionEnd = getSubscriptionEnd();
        long currentDate = new Date().getTime();
        // Strict comparison: the subscription ends at its end millisecond, and an unset end of 0
        // is never active.
        return subscriptionEnd > currentDate;
    }

    public void grantDefaultSubscription() {
        if (!hasActiveSubscription()) {
            addOrder(Calendar.MINUTE, 15, reviewOrderType, reviewOrderType);
        }
    }
}
