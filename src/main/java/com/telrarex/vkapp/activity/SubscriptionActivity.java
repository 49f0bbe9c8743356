/*
 * Keeps a subscription in step with the server, using the inherited request sending.
 * requestSubscription asks for the subscription state, and sendPendingOrder uploads a locally
 * stored order. Both go through postRequest, and onRequestResult routes the answers by ApiMethod.
 * The results are stored in SubscriptionManager: the subscription end time and an order-saved
 * flag.
 */
package com.telrarex.vkapp.activity;

import android.util.Pair;

import com.telrarex.api.ApiUrls;
import com.telrarex.core.storage.DateUtil;
import com.telrarex.vkapp.model.Order;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.model.Subscription;
import com.telrarex.vkapp.util.ApiMethod;
import com.telrarex.vkapp.util.JsonParser;
import com.telrarex.vkapp.util.ProfileStore;
import com.telrarex.vkapp.util.RequestThrottle;
import com.telrarex.vkapp.util.SubscriptionManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SubscriptionActivity extends ServerRequestActivity {
    /**
     * Set by sendOrder and cleared to "" when the server's ADD_ORDER reply echoes the same id.
     */
    private String pendingOrderId;

    private void sendOrder(String appId, Profile profile, Order order) {
        List<Pair<String, String>> orderParams = new ArrayList<>();
        orderParams.add(new Pair<>("app_id", appId));
        orderParams.add(new Pair<>("email", profile.getEmail()));
        orderParams.add(new Pair<>("username", profile.getUsername()));
        orderParams.add(new Pair<>("key", ProfileStore.sha256Token(profile.getEmail())));
        orderParams.add(new Pair<>("order_id", order.getOrderId()));
        pendingOrderId = order.getOrderId();
        orderParams.add(new Pair<>("order_type", order.getOrderType()));
        // The start and end dates are passed through DateUtil.toUtc and then sent as decimal
        // strings of seconds.
        orderParams.add(new Pair<>("order_start_date",
                String.valueOf(DateUtil.toSeconds(DateUtil.toUtc(order.getStartDate())))));
        orderParams.add(new Pair<>("order_end_date",
                String.valueOf(DateUtil.toSeconds(DateUtil.toUtc(order.getEndDate())))));
        postRequest(ApiUrls.getAddOrderUrl(), ApiMethod.ADD_ORDER, orderParams);
    }

    private void postRequest(String url, ApiMethod requestType, List<Pair<String, String>> params) {
        super.sendRequest(this, url, requestType, params, null);
    }

    /**
     * An empty result stores nothing, and onSubscriptionChecked is not called. Otherwise the
     * server date is converted to local millis. It is stored only if the subscription is valid,
     * lies in the future and is later than the stored end. For example, with a stored end of 2000,
     * a server end of 1500 keeps 2000 and a server end of 3000 stores 3000. In the other branch
     * the end is reset to 0, unless an order was already saved locally.
     */
    private void checkSubscription(String result) {
        if (result.isEmpty()) {
            return;
        }
        Subscription subscription = JsonParser.parseSubscription(result);
        long startDate = DateUtil.toMillis(subscription.getEndDate());
        long endDate = DateUtil.toLocal(startDate);
        SubscriptionManager manager = new SubscriptionManager(getApplicationContext());
        long now = new Date().getTime();
        if (subscription.isValid() && endDate > now && endDate > manager.getSubscriptionEnd()) {
            manager.setSubscriptionEnd(endDate);
        } else if (!new SubscriptionManager(getApplicationContext()).isOrderSaved()) {
            manager.setSubscriptionEnd(0);
        }
        onSubscriptionChecked();
    }

    private void onOrderAdded(String result) {
        // The order is only marked saved when the reply equals the id that was sent, so a reply
        // that does not match leaves the order pending for sendPendingOrder to try again.
        if (pendingOrderId.equals(result)) {
            new SubscriptionManager(getApplicationContext()).setOrderSaved(true);
            pendingOrderId = "";
        }
    }

    public void onSubscriptionChecked() {}

    @Override
    public void onRequestResult(ApiMethod requestType, String result) {
        switch (requestType) {
            case GET_SUBSCRIPTION:
                checkSubscription(result);
                break;
            case ADD_ORDER:
                onOrderAdded(result);
                break;
            default:
                break;
        }
    }

    /**
     * Sends nothing when RequestThrottle refuses, and in that case no GET_SUBSCRIPTION result
     * arrives and onSubscriptionChecked is not called.
     */
    protected void requestSubscription(String appId, Profile profile) {
        if (new RequestThrottle(getApplicationContext()).shouldLoadSubscription()) {
            List<Pair<String, String>> checkParams = new ArrayList<>();
            checkParams.add(new Pair<>("app_id", appId));
            checkParams.add(new Pair<>("email", profile.getEmail()));
            checkParams.add(new Pair<>("key", ProfileStore.sha256Token(profile.getEmail())));
            postRequest(ApiUrls.getSubscriptionUrl(), ApiMethod.GET_SUBSCRIPTION, checkParams);
        }
    }

    protected void sendPendingOrder(String appId, Profile profile) {
        Order order = new SubscriptionManager(getApplicationContext()).loadOrder();
        long now = new Date().getTime();
        // An order is uploaded only if it exists, has a non-empty id, has not expired and is not
        // yet marked saved.
        if (order != null && !order.getOrderId().isEmpty() && order.getEndDate() > now && !order.isSaved()) {
            sendOrder(appId, profile, order);
        }
    }
}
