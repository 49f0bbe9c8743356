/*
 * Offers ad-free subscriptions in two ways: a rewarded video ad for the short-time option, or a
 * paid Google Play in-app purchase for the week and month options. Creation checks for a stored
 * profile, binds the billing service and wires the buttons. Once the service connects, a GET_SKU
 * task fetches prices, and handleSkuDetails puts them on the radio buttons and enables them. The
 * pay button either shows the rewarded ad or starts a BUY_SKU task, and launchBuyIntent opens the
 * Play purchase screen for that task's result. onActivityResult checks the returned purchase
 * against pendingSku and pendingPayload before applySku grants it.
 */
package com.telrarex.vkapp;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.telrarex.core.storage.DateUtil;
import com.telrarex.vkapp.activity.SelectAccountActivity;
import com.telrarex.vkapp.activity.SubscriptionActivity;
import com.telrarex.vkapp.task.PurchaseTask;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.util.ProfileStore;
import com.telrarex.vkapp.util.SubscriptionManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the billing binder and the SKU and payload of the purchase in progress; the pay click
 * handler and onActivityResult share this state.
 */
public class PaymentActivity extends SubscriptionActivity {
	
	/**
	 * Read from the "app_id" extra and passed on each requestSubscription and sendPendingOrder
	 * call.
	 */
	private String appId;
	private ProfileStore profileManager;
	private SubscriptionManager subscriptionManager;
	
	private TextView titleView;
	private ImageView backButton;
	
	private TextView subsLabel;
	private RadioButton shortTimeRadio;
	private RadioButton oneWeekRadio;
	private RadioButton oneMonthRadio;
	private RadioButton threeMonthsRadio;
	private RadioButton sixMonthsRadio;
	private Button payButton;
	
	private RewardedVideoAd rewardedVideoAd;
	/**
	 * True from the loadAd call until the loaded or failed callback, so repeated pay clicks do not
	 * start a second load.
	 */
	private boolean rewardAdLoading;
	
	private IInAppBillingService billingService;
	/**
	 * Set just before a purchase starts and compared with the returned purchase data; clearPending
	 * resets both to a fixed placeholder.
	 */
	private String pendingSku;
	private String pendingPayload;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);
		
		appId = getIntent().getStringExtra("app_id");
		profileManager = new ProfileStore(getApplicationContext());
		subscriptionManager = new SubscriptionManager(getApplicationContext());

		titleView = (TextView) findViewById(R.id.payment_title);
		backButton = (ImageView) findViewById(R.id.navigation_back);
		
		subsLabel = (TextView) findViewById(R.id.payment_your_subs_label);
		shortTimeRadio = (RadioButton) findViewById(R.id.payment_option_short_time);
		shortTimeRadio.setEnabled(true);
		shortTimeRadio.setChecked(true);
		// The listener is attached before any load, so every load result reaches RewardListener.
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedVideoAd.setRewardedVideoAdListener(new RewardListener());
		
		oneWeekRadio = (RadioButton) findViewById(R.id.payment_option_one_week);
		oneMonthRadio = (RadioButton) findViewById(R.id.payment_option_one_month);
		threeMonthsRadio = (RadioButton) findViewById(R.id.payment_option_three_months);
		sixMonthsRadio = (RadioButton) findViewById(R.id.payment_option_six_months);
		
		// Both calls read the profile, label and radio fields, so those views must already be
		// assigned.
		checkAccount();
		onSubscriptionChecked();
				
		// Must be assigned before setupClickListeners, which attaches a listener to it.
		payButton = (Button) findViewById(R.id.payment_pay_btn);
	
		// billingService stays null until onServiceConnected runs.
		bindBillingService();
		setupClickListeners();
		// Gives the pending fields non-null values, so the equals calls in onActivityResult have
		// something to compare.
		clearPending();
	}
	
	private class RewardListener implements RewardedVideoAdListener {

		@Override
		public void onRewarded(RewardItem r) {
			// A reward counts only if its type equals disableAdMinuteSku and its amount is
			// positive. The amount becomes the order time, and rewardedVideoOrderType is stored as
			// both the order id and the SKU, which lets onSubscriptionChecked later recognise a
			// rewarded order.
			if (SubscriptionManager.disableAdMinuteSku.equals(r.getType()) && r.getAmount() > 0) {
				grantSubscription(12, r.getAmount(),
						SubscriptionManager.rewardedVideoOrderType, SubscriptionManager.rewardedVideoOrderType);
			}
		}

		@Override
		public void onRewardedVideoAdClosed() {}
		@Override
		public void onRewardedVideoAdFailedToLoad(int errCode) {
			// Clearing the flag lets the next pay click try loading again.
			rewardAdLoading = false;
			showMessage(getString(R.string.payment_rewarded_ad_loading_fail));
		}
		@Override
		public void onRewardedVideoAdLeftApplication() {}
		@Override
		public void onRewardedVideoAdLoaded() {
			rewardAdLoading = false;
			// Loads start only from a pay click, so the ad is shown as soon as it arrives.
			rewardedVideoAd.show();
		}
		@Override
		public void onRewardedVideoAdOpened() {}
		@Override
		public void onRewardedVideoCompleted() {}
		@Override
		public void onRewardedVideoStarted() {}
		
	}
	
	/**
	 * Records the order first, then sends pending orders for the stored profile, then refreshes
	 * the label, so hasActiveSubscription already sees the new order.
	 */
	private void grantSubscription(int type, int time, String orderId, String sku) {
		subscriptionManager.addOrder(type, time, orderId, sku);
		sendPendingOrder(appId, profileManager.loadProfile());
		onSubscriptionChecked();
	}
	
	/**
	 * Maps each paid SKU to a type and a time: the week SKU gives (6, 7), while the one, three and
	 * six month SKUs give type 2 with time 1, 3 or 6. Any other SKU grants nothing.
	 */
	private void applySku(String sku, String orderId) {
		if (SubscriptionManager.noAdsOneWeekSku.equals(sku)) {
			grantSubscription(6, 7, orderId, sku);
		} else if (SubscriptionManager.noAdsOneMonthSku.equals(sku)) {
			grantSubscription(2, 1, orderId, sku);
		} else if (SubscriptionManager.noAdsThreeMonthsSku.equals(sku)) {
			grantSubscription(2, 3, orderId, sku);
		} else if (SubscriptionManager.noAdsSixMonthsSku.equals(sku)) {
			grantSubscription(2, 6, orderId, sku);
		}
	}
	
	/**
	 * With no stored profile, the account picker opens under request code 20180311, which
	 * onActivityResult handles. With a profile, the subscription is requested and pending orders
	 * are sent at once.
	 */
	private void checkAccount() {
		Profile profile = profileManager.loadProfile();
		
		if (profile == null) {
			Intent intent = new Intent(getApplicationContext(), SelectAccountActivity.class);
			startActivityForResult(intent, 20180311);
		} else {
			requestSubscription(appId, profile);
			sendPendingOrder(appId, profile);
		}
	}
	
	private void loadRewardedAd() {
		// The SDK is initialised on each load call, before the load itself.
		MobileAds.initialize(this);
		MobileAds.setAppVolume(0.3f);
	    rewardedVideoAd.loadAd(getString(R.string.admob_rewarded_key), new AdRequest.Builder().build());
	    rewardAdLoading = true;
	}
	
	private void clearPending() {
		pendingSku = "just_nothing";
		pendingPayload = "just_nothing";
	}
	
	private void setupClickListeners() {
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				// Stays null when no paid option is both enabled and checked, and then the click
				// does nothing.
				String sku = null;
				
				// A loaded ad is shown at once. Otherwise a loading message appears, and a load
				// starts only if none is in flight; onRewardedVideoAdLoaded then shows the ad.
				if (shortTimeRadio.isEnabled() && shortTimeRadio.isChecked()) {
					if (rewardedVideoAd.isLoaded()) {
						rewardedVideoAd.show();
					} else {
						showMessage(getString(R.string.payment_rewarded_ad_loading));
						if (!rewardAdLoading) {
							loadRewardedAd();
						}
					}
				} else {
					if (oneWeekRadio.isEnabled() && oneWeekRadio.isChecked()) {
						sku = SubscriptionManager.noAdsOneWeekSku;					
					} else if (oneMonthRadio.isEnabled() && oneMonthRadio.isChecked()) {
						sku = SubscriptionManager.noAdsOneMonthSku;
					} else if (threeMonthsRadio.isEnabled() && threeMonthsRadio.isChecked()) {
						sku = SubscriptionManager.noAdsThreeMonthsSku;
					} else if (sixMonthsRadio.isEnabled() && sixMonthsRadio.isChecked()) {
						sku = SubscriptionManager.noAdsSixMonthsSku;
					}

					if (sku != null) {
						// The payload is derived from the package name and the SKU, and it is kept
						// so the developerPayload that comes back can be checked against it.
						String payload = SubscriptionManager.createSignature(getPackageName(), sku);
						PurchaseTask purchaseTask = new PurchaseTask(
								PaymentActivity.this, billingService, getPackageName(), "BUY_SKU", sku, payload);
						// The pending values are stored before the task runs, so they are in place
						// when the purchase result arrives.
						pendingSku = sku;
						pendingPayload = payload;
						ProgressDialog progressDialog = new ProgressDialog(PaymentActivity.this);
						progressDialog.setTitle(R.string.payment_buy_subscription);
						progressDialog.show();
						purchaseTask.setDialog(progressDialog);
						purchaseTask.execute();
					}
				}
			}
		});
	}
	
	private void bindBillingService() {
	    // Android 5.0 and later reject implicit service intents, so the intent names the Play
	    // Store package explicitly.
	    Intent billingServiceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	    billingServiceIntent.setPackage("com.android.vending");
	    bindService(billingServiceIntent, billingConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Lists the four paid SKUs under ITEM_ID_LIST, the key used by the billing service's SKU
	 * details request.
	 */
	private Bundle buildSkuBundle() {
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(SubscriptionManager.noAdsOneWeekSku);
		skuList.add(SubscriptionManager.noAdsOneMonthSku);
		skuList.add(SubscriptionManager.noAdsThreeMonthsSku);
		skuList.add(SubscriptionManager.noAdsSixMonthsSku);
		Bundle result = new Bundle();
		result.putStringArrayList("ITEM_ID_LIST", skuList);
		return result;
	}
	
	private void showPaymentError() {
		showMessage(getString(R.string.payment_error));
	}
	
	private ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A lost connection leaves billingService null until the next onServiceConnected call.
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, 
           IBinder service) {
            // Every time the connection is established, the details for the four SKUs are
            // requested again behind a progress dialog.
            billingService = IInAppBillingService.Stub.asInterface(service);
        	PurchaseTask purchaseTask = new PurchaseTask(
        			PaymentActivity.this, billingService, getPackageName(), "GET_SKU");
        	ProgressDialog progressDialog = new ProgressDialog(PaymentActivity.this);
        	progressDialog.setTitle(R.string.payment_load_available_subs);
        	progressDialog.show();
        	purchaseTask.setDialog(progressDialog);
        	purchaseTask.execute(buildSkuBundle());
        }
    };
	
    @Override
    public void onDestroy() {
    	rewardedVideoAd.destroy(this);
    	super.onDestroy();
        // The service is unbound only while billingService is non-null, so after a disconnect it
        // is not unbound.
        if (billingService != null) {
        	unbindService(billingConnection);
        }
    }
    
    @Override
    public void onPause() {
    	rewardedVideoAd.pause(this);
    	super.onPause();
    }
    
    @Override
    public void onResume() {
    	rewardedVideoAd.resume(this);
    	super.onResume();
    }
    
	@Override
	public void onSubscriptionChecked() {
		// If the active order came from a rewarded video, the short-time option is disabled and
		// one month is checked instead. Any active subscription shows its end time, formatted by
		// DateUtil.
		if (subscriptionManager.hasActiveSubscription()) {
			if (SubscriptionManager.rewardedVideoOrderType.equals(subscriptionManager.getOrderId())) {
				shortTimeRadio.setEnabled(false);
				shortTimeRadio.setChecked(false);
				oneMonthRadio.setChecked(true);
			}
			
			subsLabel.setVisibility(View.VISIBLE);
			subsLabel.setText(getString(R.string.payment_your_subs_label, DateUtil.formatMillis(subscriptionManager.getSubscriptionEnd())));
		} else {
			subsLabel.setVisibility(View.GONE);
		}
	}
	
	public void handleSkuDetails(Bundle bundle) {
        // Bundle.getInt returns 0 when the key is missing, so a bundle without RESPONSE_CODE takes
        // the success branch.
        int response = bundle.getInt("RESPONSE_CODE");
        
        if (response == 0) {
        	ArrayList<String> responseList = bundle.getStringArrayList("DETAILS_LIST");
            if (responseList != null) {
            	// Each entry is JSON with productId and price. A known SKU gets a price label and
            	// its radio is enabled; unknown SKUs are ignored. An entry that fails to parse is
            	// skipped and the loop goes on.
            	for (String thisResponse : responseList) {
            		try {
    					JSONObject object = new JSONObject(thisResponse);
    	                String sku = object.getString("productId");
    	                String price = object.getString("price");
    	                
    	                RadioButton radio = null;
    	                
    	                if (SubscriptionManager.noAdsOneWeekSku.equals(sku)) {
    	                	oneWeekRadio.setText(getString(R.string.payment_sub_one_week_label, price));
    	                	radio = oneWeekRadio;
    	                } else if (SubscriptionManager.noAdsOneMonthSku.equals(sku)) {
    	                	oneMonthRadio.setText(getString(R.string.payment_sub_one_month_label, price));
    	                	radio = oneMonthRadio;
    	                } else if (SubscriptionManager.noAdsThreeMonthsSku.equals(sku)) {
    	                	threeMonthsRadio.setText(getString(R.string.payment_sub_three_months_label, price));
    	                	radio = threeMonthsRadio;
    	                } else if (SubscriptionManager.noAdsSixMonthsSku.equals(sku)) {
    	                	sixMonthsRadio.setText(getString(R.string.payment_sub_six_months_label, price));
    	                	radio = sixMonthsRadio;
    	                }
    	                 
    	                if (radio != null) {
    	                	radio.setEnabled(true);
    	                }
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
            	}
            }
        }
	}
	
	public void launchBuyIntent(Bundle bundle) {
        // Defaults to -10, so a missing code reaches the error branch.
        int response = bundle.getInt("RESPONSE_CODE", -10);
        PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
        if (response == 0 && pendingIntent != null) {
        	try {
				// Opens the Play purchase screen; its result comes back to onActivityResult under
				// request code 4523.
				startIntentSenderForResult(pendingIntent.getIntentSender(), 
				   4523, new Intent(), 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				showPaymentError();
				e.printStackTrace();
			}
		} else if (response == 7) {
            try {
            	// Item already owned: consume the test purchase
				billingService.consumePurchase(3, getPackageName(), 
				   "inapp:" + getPackageName() + ":" + SubscriptionManager.testPurchasedSku);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
        } else {
        	showPaymentError();
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case 20180311:
			// resultCode is checked first, so data is read only for a successful result.
			if (resultCode == RESULT_OK && data.getBooleanExtra("accountSelected", false)) {
				requestSubscription(appId, profileManager.loadProfile());
			} else {
				finish();
			}
			break;		
		case 4523:
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			if (resultCode == RESULT_OK && responseCode == 0) {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				
				// When either string is missing, the method stops without a message or a consume
				// call. The signature is checked only for null.
				if (purchaseData == null || signature == null) {
					break;
				}
				
				String orderId;
				String productId;
				String packageName;
				String developerPayload;
				String purchaseToken;
				
				// A missing field throws JSONException, which shows the error and returns before
				// the consume in the finally block below.
				try {
					JSONObject purchaseDataObj = new JSONObject(purchaseData);
					orderId = purchaseDataObj.getString("orderId");
					productId = purchaseDataObj.getString("productId");
					packageName = purchaseDataObj.getString("packageName");
					developerPayload = purchaseDataObj.getString("developerPayload");
					purchaseToken = purchaseDataObj.getString("purchaseToken");
				} catch (JSONException e) {
					e.printStackTrace();
					showPaymentError();
					return;
				}

				// The purchase must name this package, have an order id starting with "GPA." and
				// match both pending values. For example, after a three-month click pendingSku
				// holds noAdsThreeMonthsSku; a matching productId leads to applySku granting (2,
				// 3) and then clearPending.
				try {
					if (getPackageName().equals(packageName) && orderId.startsWith("GPA.") 
							&& pendingSku.equals(productId) && pendingPayload.equals(developerPayload)) {
						applySku(productId, orderId);
						clearPending();
						showMessage(getString(R.string.payment_thank_you));
					} else {
						showPaymentError();
					}
				} catch (Exception e) {
					showPaymentError();
					e.printStackTrace();
				} finally {
					// Runs whether the checks pass or fail, consuming by purchaseToken so the same
					// SKU can be bought again.
					try {
						// Consume purchase
						billingService.consumePurchase(3, getPackageName(), purchaseToken);
					} catch (RemoteException e) {
						e.printStackTrace();
					}	
				}
			} else {
				showPaymentError();
			}
			break;
		}		
	}

}
