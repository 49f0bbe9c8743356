/*
 * Drives the main post feed screen: it fills the local post cache from a bundled raw resource when
 * it is empty, builds a list of single posts and runs of flag-1 posts collapsed into groups,
 * inserts ad rows at a computed interval, and hands the result to PostAdapter. Likes, dislikes,
 * complaints and new-post fetches go out through sendRequest. Their replies come back through
 * onRequestResult, which updates local flags, ratings or subscription state. The current tab and
 * currentIds are shared by the tab methods and the search dialog, so a search only filters the
 * posts last shown. Flag-1 ids collected by addPendingFlag stay in memory until flushFlags writes
 * them as a batch.
 */
package com.telrarex.vkapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.telrarex.api.ApiUrls;
import com.telrarex.api.AppInfo;
import com.telrarex.core.storage.KeyValueStore;
import com.telrarex.core.storage.MediaUtil;
import com.telrarex.vkapp.activity.DrawerActivity;
import com.telrarex.vkapp.activity.SelectAccountActivity;
import com.telrarex.vkapp.adapter.PostAdapter;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.cache.PostFlagDao;
import com.telrarex.vkapp.model.ListAd;
import com.telrarex.vkapp.model.ListItem;
import com.telrarex.vkapp.model.ListPost;
import com.telrarex.vkapp.model.ListPostGroup;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.PostComment;
import com.telrarex.vkapp.model.PostFlag;
import com.telrarex.vkapp.model.PostImg;
import com.telrarex.vkapp.model.PostLike;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.task.PostSyncTask;
import com.telrarex.vkapp.util.AdMobHelper;
import com.telrarex.vkapp.util.ApiMethod;
import com.telrarex.vkapp.util.InputFilters;
import com.telrarex.vkapp.util.JsonParser;
import com.telrarex.vkapp.util.ListUtils;
import com.telrarex.vkapp.util.PermissionUtils;
import com.telrarex.vkapp.util.ProfileStore;
import com.telrarex.vkapp.util.RequestThrottle;
import com.telrarex.vkapp.util.StaleRecordRemover;
import com.telrarex.vkapp.util.SubscriptionManager;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Overrides the drawer menu callbacks of DrawerActivity and uses its sendRequest, showMessage and
 * appInfo; onCreate must build store and prefs before loadData reads them.
 */
public class PostActivity extends DrawerActivity {

	/**
	 * Remembers which list is on screen so resetSearch can reload it and openSearch can name it in
	 * the dialog title.
	 */
	enum PostTab {
		HOME,
		FAVORITES,
		MYLIKES;
	}

	private ListView listView;
	private Button showNewButton;
	private TextView emptyLabel;
	private CacheManager store;
	/**
	 * Null until a tab method runs; resetSearch treats null like HOME.
	 */
	private PostTab tab;
	/**
	 * Ids of the posts from the last tab load; the search dialog looks only among these, and
	 * resetSearch clears it before reloading.
	 */
	private List<Long> currentIds = new ArrayList<Long>();
	private InterstitialAd interstitialAd;
	/**
	 * Passed to every PostAdapter; stays false when no TelephonyManager is available.
	 */
	private boolean inUkraine;
	private ProfileStore prefs;
	/**
	 * Handed to each ListAd row that insertAds creates.
	 */
	private boolean adsEnabled;
	/**
	 * A set, so adding the same id twice counts only once toward the batch limit in
	 * addPendingFlag.
	 */
	private Set<Long> pendingFlagIds = new HashSet<Long>();


	/**
	 * Copies src and adds an ad row after every adInterval-th ListPost; group rows are copied but
	 * not counted. With interval 8 and 20 posts, ads follow posts 8 and 16, giving 22 rows, and no
	 * ad follows the last 4 posts.
	 */
	private List<ListItem> insertAds(List<ListItem> src, int adInterval) {
		List<ListItem> result = new LinkedList<ListItem>();

		int k = 0;
		for (ListItem item : src) {
			result.add(item);
			if (item instanceof ListPost && adInterval == ++k) {
				result.add(new ListAd(adsEnabled));
				k = 0;
			}
		}

		return result;
	}


	/**
	 * Likes a post or removes the like.
	 *
	 * @return the rating change: <code>1</code> for a like, <code>2</code> for a like
	 * that replaces a dislike, and <code>-1</code> when the like is removed
	 */
	public int likePost(long postId, boolean liked) {
		// Starts as a plain like (+1); the branches below turn it into a removal (-1) or a like
		// that also cancels a dislike (+2).
		int like = 1;

		ApiMethod method = ApiMethod.LIKE_POST;
		// flag 3 marks a disliked post
		if (liked) {
			like = -1;
			method = ApiMethod.LIKE_REMOVE_POST;
		} else
		if (store.getPostFlagDao().exists(new PostFlag(postId, 3))) {
			like += 1;
		}

		PostLike pLike = new PostLike(postId, like);
		// The cached rating changes at once, before the server answers; the like and dislike flags
		// change only later, in applyFlag, when the reply arrives.
		saveLikeLocally(pLike);
		sendLike(pLike, method);

		return like;
	}

	/**
	 * Dislikes a post or removes the dislike.
	 *
	 * @return the rating change: <code>-1</code> for a dislike, <code>-2</code> for a dislike
	 * that replaces a like, and <code>1</code> when the dislike is removed
	 */
	public int dislikePost(long postId, boolean disliked) {
		// Mirrors likePost: a plain dislike is -1, removing it is +1, and a dislike that replaces
		// a like is -2.
		int like = -1;

		ApiMethod method = ApiMethod.DISLIKE_POST;
		// flag 2 marks a liked post
		if (disliked) {
			like = 1;
			method = ApiMethod.DISLIKE_REMOVE_POST;
		} else
		if (store.getPostFlagDao().exists(new PostFlag(postId, 2))) {
			like -= 1;
		}

		PostLike pLike = new PostLike(postId, like);
		saveLikeLocally(pLike);
		sendLike(pLike, method);

		return like;
	}

	/**
	 * Adds the delta to the cached rating; for example, a stored rating of 5 and a delta of 2
	 * gives 7. A post missing from the cache is left unchanged.
	 */
	private void saveLikeLocally(PostLike postLike) {
		long id = postLike.getId();
		Post post = store.getPostDao().findById(id);
		if (post != null) {
			store.getPostDao().updateLike(new PostLike(id, post.getLike() + postLike.getLike()));
		}
	}

	/**
	 * Sends the delta itself as value, so the server receives 1, 2, -1 or -2 rather than a new
	 * total. Likes and dislikes share one endpoint and differ only by method, which also picks the
	 * branch in onRequestResult.
	 */
	private void sendLike(PostLike postLike, ApiMethod method) {
		String postId = String.valueOf(postLike.getId());

		List<Pair<String, String>> requestData = new ArrayList<Pair<String, String>>();
		requestData.add(new Pair<String, String>("app_id", getString(R.string.app_id)));
		requestData.add(new Pair<String, String>("post_id", postId));
		requestData.add(new Pair<String, String>("value", String.valueOf(postLike.getLike())));

		String url = ApiUrls.getLikePostUrl();
		postRequest(url, method, requestData);
	}

	/**
	 * Removes the post from the local cache before the request goes out, so it is gone from the
	 * next list load whatever the server replies.
	 */
	private void sendComplaint(Profile profile, long postId) {
		Set<Long> ids = new HashSet<Long>(Collections.singletonList(postId));
		store.getPostDao().deleteAll(ids);

		String postIdStr = String.valueOf(postId);

		List<Pair<String, String>> requestData = new ArrayList<Pair<String, String>>();
		requestData.add(new Pair<String, String>("app_id", getString(R.string.app_id)));
		requestData.add(new Pair<String, String>("post_id", postIdStr));
		requestData.add(new Pair<String, String>("email", profile.getEmail()));
		requestData.add(new Pair<String, String>("username", profile.getUsername()));
		requestData.add(new Pair<String, String>("key", ProfileStore.sha256Token(profile.getEmail())));

		String url = ApiUrls.getComplaintPostUrl();
		// Unlike postRequest, passes a progress message to sendRequest; handleComplaintResult
		// deals with the reply.
		sendRequest(this, url, ApiMethod.COMPLAINT_POST, requestData, getString(R.string.complaint_sending));
	}

	/**
	 * Writes the batch when more than ten distinct ids are pending, that is on the eleventh.
	 * Smaller batches are written by loadPosts or onDestroy through flushFlags.
	 */
	public void addPendingFlag(long postId) {
		pendingFlagIds.add(postId);
		if (pendingFlagIds.size() > 10) {
			flushFlags();
		}
	}

	/**
	 * Expects the server to echo the post id in result; an empty result leaves all flags
	 * untouched.
	 */
	private void applyFlag(String result, ApiMethod method) {
		if (!result.isEmpty()) {
			long postId = Long.valueOf(result);

			boolean liked = ApiMethod.LIKE_POST == method;
			boolean disliked = ApiMethod.DISLIKE_POST == method;
			boolean notLiked = ApiMethod.LIKE_REMOVE_POST == method;
			boolean notDisliked = ApiMethod.DISLIKE_REMOVE_POST == method;

			// flag 2 marks a liked post, flag 3 a disliked one
			PostFlagDao flagDao = store.getPostFlagDao();
			// Liking adds flag 2 and drops 3, disliking adds 3 and drops 2, removing a like drops
			// 2, and removing a dislike drops 3.
			if (liked) {
				flagDao.insert(new PostFlag(postId, 2));
			} else
			if (disliked) {
				flagDao.insert(new PostFlag(postId, 3));
			}

			if (disliked || notLiked) {
				flagDao.delete(new PostFlag(postId, 2));
			} else
			if (liked || notDisliked) {
				flagDao.delete(new PostFlag(postId, 3));
			}

			// Only the adding actions show a message; removals are silent.
			if (liked || disliked) {
				showMessage(getString(R.string.msg_like));
			}
		}
	}

	/**
	 * Builds a new adapter over a new ArrayList on every call; canFavorite is true only for the
	 * home feed, through showList.
	 */
	private void showItems(List<ListItem> items, boolean canFavorite) {
		List<ListItem> itemsWithAds = insertAds(items, adInterval(items));

		ArrayList<ListItem> arrayList = new ArrayList<ListItem>(itemsWithAds);
		PostAdapter adapter = new PostAdapter(this, arrayList, appInfo, canFavorite, inUkraine);
		listView.setAdapter(adapter);

		// Any full reload already contains the posts counted on the show-new button, so the button
		// is hidden.
		if (showNewButton.getVisibility() != View.GONE) {
			showNewButton.setVisibility(View.GONE);
		}

		// Ads only follow posts, so the list with ads is empty exactly when items was empty.
		emptyLabel.setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Any failure in analytics setup is swallowed so that it cannot abort onCreate.
	 */
	private void initMetrica() {
		try {
			YandexMetricaConfig.Builder builder = YandexMetricaConfig.newConfigBuilder(getString(R.string.app_metrica_key));
			YandexMetrica.activate(getApplicationContext(), builder.build());
			YandexMetrica.enableActivityAutoTracking(getApplication());
		} catch (Exception ignore) {}
	}

	/**
	 * True when the network country, the SIM country or the default locale country equals "UA",
	 * ignoring case.
	 */
	private void detectUkraine() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (manager != null) {
			inUkraine = "UA".equalsIgnoreCase(manager.getNetworkCountryIso()) ||
					"UA".equalsIgnoreCase(manager.getSimCountryIso()) ||
					"UA".equalsIgnoreCase(Locale.getDefault().getCountry());
		}
	}

	/**
	 * The listener starts a new load after an ad is closed or fails to load, so the next ad is
	 * requested each time the previous one is used up or fails.
	 */
	private void initAds() {
		MobileAds.initialize(getApplicationContext());
		MobileAds.setAppVolume(0.3f);

		interstitialAd = new InterstitialAd(getApplicationContext());
		interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_key));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				loadInterstitial();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				loadInterstitial();
			}
		});

		loadInterstitial();
	}

	private void loadInterstitial() {
		interstitialAd.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Shows at most one interstitial per showIntervalSec seconds, with the last show time kept
	 * across launches under last_interstitial. For example, with 60 and a last show at time t ms,
	 * the next one can appear from t + 60000. Nothing is shown while a subscription is active.
	 */
	private void showInterstitial(int showIntervalSec) {
		boolean hasSub = new SubscriptionManager(getApplicationContext()).hasActiveSubscription();
		if (!hasSub && interstitialAd != null) {
			if (interstitialAd.isLoaded()) {
				KeyValueStore keyValueStore = new KeyValueStore(getApplicationContext());
				long currentTime = new Date().getTime();
				String time = keyValueStore.get("last_interstitial");
				// An empty stored value counts as never shown, so the first loaded ad can appear
				// at once.
				long lastRun = time.isEmpty() ? 0 : Long.valueOf(time);
				if (lastRun == 0 || currentTime >= lastRun + showIntervalSec * 1000) {
					interstitialAd.show();
					keyValueStore.put("last_interstitial", String.valueOf(currentTime));
				}
			} else
			if (!interstitialAd.isLoading()) {
				loadInterstitial();
			}
		}
	}

	// Shows ads more often when the first posts mostly have long texts
	private int adInterval(List<ListItem> itemList) {
		// Scans up to the first ten ListPost rows, scoring +1 for text longer than 125 characters
		// and -1 otherwise, and returns 7 as soon as the score passes 2, else 8. For example,
		// long, short, long, long, long scores 1, 0, 1, 2, 3 and returns 7 at the fifth post.
		int stepsWithoutAd = 10;
		int stepsWithImage = 0;

		int count = 0;
		for (int i = 0; count < stepsWithoutAd && i < itemList.size(); i++) {
			ListItem item = itemList.get(i);
			if (item instanceof ListPost) {
				ListPost likePost = (ListPost) item;

				long postId = likePost.getPostId();
				Post post = store.getPostDao().findById(postId);
				String text = post.getText();

				count++;
				stepsWithImage += (text == null ? 0 : text.length()) > 125 ? 1 : -1;
				if (stepsWithImage > 2) {
					return 7;
				}
			}
		}

		return 8;
	}


	/**
	 * Returns true only when a stored profile exists and the complaint was sent. Otherwise it
	 * calls requestAccountsPermission and opens account selection when that returns true.
	 */
	public boolean requestComplaint(long postId) {
		Profile profile = prefs.loadProfile();
		if (profile != null) {
			sendComplaint(profile, postId);
			return true;
		}

		if (PermissionUtils.requestAccountsPermission(this)) {
			startActivity(new Intent(getApplicationContext(), SelectAccountActivity.class));
		}
		return false;
	}


	/**
	 * Called from the PostSyncTask callback with the number of posts stored. It records the new
	 * newest id so that the next update starts after it. It only reveals the button; the list is
	 * rebuilt when the button is tapped.
	 */
	public void onNewPostsLoaded(int newPostCount) {
		if (newPostCount > 0) {
			saveLastPostId();
			showMessage(getString(R.string.msg_new_posts_loaded));
			showNewButton.setVisibility(View.VISIBLE);
			showNewButton.setText(getString(R.string.btn_show_new_posts, newPostCount));
		} else {
			showMessage(getString(R.string.msg_no_update));
		}
	}


	/**
	 * Order matters: stale records are removed first, the list is built from what remains, and
	 * then an update may be requested.
	 */
	protected void loadData() {
		syncData();
		loadPosts();
		checkAutoUpdate();
	}

	private void checkAutoUpdate() {
		RequestThrottle requestThrottle = new RequestThrottle(getApplicationContext());
		// Both throttle checks must pass here, while openUpdates checks only shouldRequestUpdate.
		if (requestThrottle.shouldUpdate() && requestThrottle.shouldRequestUpdate()) {
			loadNewPosts(getLastPostId());
		}
	}

	private void syncData() {
		RequestThrottle requestThrottle = new RequestThrottle(getApplicationContext());
		if (requestThrottle.shouldCleanPosts()) {
			StaleRecordRemover.removeStaleRecords(store);
		}
	}

	/**
	 * Seeds an empty cache from the bundled JSON, flushes pending flags so that grouping sees
	 * them, then rebuilds and shows the home list from every cached id.
	 */
	private void loadPosts() {
		if (store.getPostDao().getCount() == 0) {
			String raw = MediaUtil.readRawResource(getApplicationContext(), R.raw.raw_posts);

			List<Post> list = JsonParser.parsePosts(raw);
			for (Post post : list) {
				// A single imgUrl is moved into a one-element images list, with null and 0 for the
				// other PostImg fields, and then cleared.
				if (post.getImgUrl() != null && !post.getImgUrl().isEmpty()) {
					post.setImages(Collections.singletonList(new PostImg(post.getImgUrl(), null, 0)));
					post.setImgUrl("");
				}
			}

			// The last-post marker is set only when something was saved; otherwise getLastPostId's
			// fallback fills it later.
			if (list.size() != 0) {
				store.getPostDao().saveAll(list);
				saveLastPostId();
			}
		}

		// Must run before groupPostIds reads flag 1, or buffered ids would not be grouped yet.
		flushFlags();

		currentIds = store.getPostDao().getAllIds();
		if (prefs.isDisableGif()) {
			currentIds = ListUtils.excludeIds(currentIds, store.getPostDao());
		}

		List<ListItem> items = groupPostIds(new ArrayList<Long>(currentIds));

		showList(items);
	}

	protected void showList(List<ListItem> items) {
		showItems(items, true);
	}

	/**
	 * Stored as a string under last_post_id; loadNewPosts sends it so that the server returns only
	 * newer posts.
	 */
	private void saveLastPostId() {
		long lastId = store.getPostDao().getLatestId();
		new KeyValueStore(getApplicationContext()).put("last_post_id", String.valueOf(lastId));
	}

	/**
	 * When nothing is stored, falls back to the newest cached id and stores it, so later calls
	 * read the same value.
	 */
	private long getLastPostId() {
		KeyValueStore keyValueStore = new KeyValueStore(getApplicationContext());
		String lastId = keyValueStore.get("last_post_id");
		if (lastId.isEmpty()) {
			long id = store.getPostDao().getLatestId();
			keyValueStore.put("last_post_id", String.valueOf(id));
			return id;
		}
		return Long.valueOf(lastId);
	}

	/**
	 * Writes each buffered id with flag 1 and empties the buffer; with nothing pending, saveAll
	 * receives an empty list.
	 */
	private void flushFlags() {
		List<PostFlag> list = new ArrayList<PostFlag>();
		for (long id : pendingFlagIds) {
			list.add(new PostFlag(id, 1));
		}
		store.getPostFlagDao().saveAll(list);
		pendingFlagIds.clear();
	}


	/**
	 * Clears flag 1 for at most the first 100 selected ids; for example, 250 selected clears 100
	 * and shows the limit message, and the rest stay grouped. The reload then shows the cleared
	 * posts as single rows.
	 */
	public void showSeenPosts(List<Long> selected) {
		int maxVal = 100;
		List<Long> limited = selected.subList(0, Math.min(maxVal, selected.size()));
		store.getPostFlagDao().deleteFlags(limited, 1);

		if (selected.size() > maxVal) {
			showMessage(getString(R.string.msg_show_group, maxVal));
		}

		loadPosts();
	}

	// Posts with flag 1 that follow each other are shown as one group
	private List<ListItem> groupPostIds(List<Long> ids) {
		Set<Long> loadedIds = store.getPostFlagDao().getPostIdsByFlag(1);
		List<ListItem> result = new LinkedList<ListItem>();

		List<Long> group = new LinkedList<Long>();
		for (Long id : ids) {
			// A flagged id joins the current run and adds no row of its own.
			if (loadedIds.contains(id)) {
				group.add(id);
				continue;
			} else
			if (group.size() > 0) {
				ArrayList<Long> items = new ArrayList<Long>(group);
				result.add(new ListPostGroup(items));
				group.clear();
			}
			result.add(new ListPost(id));
		}
		// Without this step, a run at the end of the list would be dropped.
		if (group.size() > 0) {
			result.add(new ListPostGroup(new ArrayList<Long>(group)));
		}

		return result;
	}

	/**
	 * Used for favorites, likes and search results, which are never grouped.
	 */
	private List<ListItem> toPostItems(List<Long> list) {
		List<ListItem> result = new LinkedList<ListItem>();
		for (Long id : list) {
			result.add(new ListPost(id));
		}
		return result;
	}


	/**
	 * Asks the server for posts after lastId with api set to "3"; handleGetPosts receives the
	 * reply.
	 */
	private void loadNewPosts(long lastId) {
		showMessage(getString(R.string.msg_update_posts));

		List<Pair<String, String>> requestData = new ArrayList<Pair<String, String>>();
		requestData.add(new Pair<String, String>("app_id", getString(R.string.app_id)));
		requestData.add(new Pair<String, String>("last_post_id", String.valueOf(lastId)));
		requestData.add(new Pair<String, String>("api", "3"));

		String url = ApiUrls.getPostsUrl();
		postRequest(url, ApiMethod.GET_POSTS, requestData);
	}

	private void postRequest(String url, ApiMethod method, List<Pair<String, String>> requestData) {
		sendRequest(this, url, method, requestData, null);
	}

	/**
	 * Routes each reply by the method it was sent with; any other method does nothing.
	 */
	@Override
	public void onRequestResult(ApiMethod method, String result) {
		switch (method) {
			case GET_POSTS:
				handleGetPosts(result);
				break;
			case LIKE_POST:
			case LIKE_REMOVE_POST:
			case DISLIKE_POST:
			case DISLIKE_REMOVE_POST:
				applyFlag(result, method);
				break;
			case COMPLAINT_POST:
				handleComplaintResult(result);
				break;
		}
	}

	/**
	 * A literal "review" reply stores no posts and grants the default subscription when fewer than
	 * 100 posts are cached. Any other non-empty reply is saved by PostSyncTask, which reports the
	 * count to onNewPostsLoaded.
	 */
	private void handleGetPosts(String result) {
		if (!result.isEmpty()) {
			if ("review".equals(result)) {
				if (store.getPostDao().getCount() < 100) {
					new SubscriptionManager(getApplicationContext()).grantDefaultSubscription();
				}
				return;
			}

			PostSyncTask postSyncTask = new PostSyncTask(store.getPostDao(), new PostSyncTask.PostSyncListener() {
				@Override
				public void onSynced(Integer count) {
					onNewPostsLoaded(count);
				}
			});
			postSyncTask.execute(result);
		}
	}

	private void handleComplaintResult(String result) {
		if (!result.isEmpty()) {
			showMessage(getString(R.string.complaint_sent));
		}
	}


	/**
	 * Hides the applied-search bar and clears currentIds, then reloads the active tab, which fills
	 * currentIds again.
	 */
	private void resetSearch() {
		findViewById(R.id.search_btn_applied_text).setVisibility(View.GONE);
		listView.setPadding(0, 0, 0, 0);
		currentIds.clear();

		if (tab == PostTab.HOME) {
			showAllPosts();
		} else
		if (tab == PostTab.FAVORITES) {
			showFavorites();
		} else
		if (tab == PostTab.MYLIKES) {
			showMyLikes();
		} else {
			showAllPosts();
		}
	}

	/**
	 * Limits the query to 20 characters and applies the quote and surrogate filters from
	 * InputFilters.
	 */
	private static InputFilter[] createSearchFilters() {
		return new InputFilter[] {
				new InputFilter.LengthFilter(20),
				InputFilters.noQuotesFilter(),
				InputFilters.noSurrogatesFilter()
		};
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.list_view);
		showNewButton = (Button) findViewById(R.id.btn_show_new);
		emptyLabel = (TextView) findViewById(R.id.label_no_posts);

		// Tapping the show-new button rebuilds the home list, and tapping the applied-search bar
		// cancels the search.
		showNewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPosts();
			}
		});
		findViewById(R.id.search_btn_applied_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetSearch();
			}
		});

		super.initViews();
	}


	@Override
	public void showAllPosts() {
		// Each tab method sets tab first, so resetSearch and openSearch know which list to return
		// to.
		tab = PostTab.HOME;
		findViewById(R.id.search_btn_applied_text).setVisibility(View.GONE);
		listView.setPadding(0, 0, 0, 0);

		loadPosts();
	}

	@Override
	public void showFavorites() {
		tab = PostTab.FAVORITES;
		findViewById(R.id.search_btn_applied_text).setVisibility(View.GONE);
		listView.setPadding(0, 0, 0, 0);

		// Favorites and likes come from post flags and are shown ungrouped, with favoriting
		// disabled.
		currentIds = store.getPostDao().getIdsByFlag(PostFlag.FLAG_FAVORITE);
		showItems(new ArrayList<ListItem>(toPostItems(currentIds)), false);
	}

	@Override
	public void showMyLikes() {
		tab = PostTab.MYLIKES;
		findViewById(R.id.search_btn_applied_text).setVisibility(View.GONE);
		listView.setPadding(0, 0, 0, 0);

		currentIds = store.getPostDao().getIdsByFlag(PostFlag.FLAG_LIKE);
		showItems(new ArrayList<ListItem>(toPostItems(currentIds)), false);
	}

	@Override
	public void openSearch() {
		// No dialog is built for an activity that is already finishing.
		if (!isFinishing()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			// Names the Favorites or My likes tab in the title; the home tab gets the plain search
			// title.
			String tabStr = (tab == PostTab.FAVORITES)
					? getString(R.string.menu_item_favorites) : (tab == PostTab.MYLIKES)
					? getString(R.string.menu_item_my_likes) : "";
			alert.setTitle(getString(R.string.search_title) + (!tabStr.isEmpty() ? ": " + tabStr : ""));

			final EditText input = new EditText(this);
			input.setHint(R.string.search_hint);
			input.setFilters(createSearchFilters());
			input.setMaxLines(1);
			alert.setView(input);

			// Both the negative button and cancellation reset, so leaving the dialog without
			// searching shows the full tab again.
			alert.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					resetSearch();
				}
			});
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					resetSearch();
				}
			});
			alert.setPositiveButton(R.string.search_btn_find, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Editable value = input.getText();
					String query = value.toString().trim();
					// An empty or whitespace-only query does nothing and leaves the current list
					// on screen.
					if (!query.isEmpty()) {
						// Keeps 15 characters plus an ellipsis; a 20-character query shows its
						// first 15.
						String appliedText = query.length() > 15 ? query.substring(0, 15) + "..." : query;
						// Matches only posts in currentIds, ignoring case; posts without text
						// never match.
						List<Post> posts = store.getPostDao().findByIds(currentIds);

						List<Long> selected = new LinkedList<Long>();
						for (Post post : posts) {
							if (post.getText() != null && post.getText().toLowerCase().contains(query.toLowerCase())) {
								Post found = new Post(post);
								selected.add(found.getId());
								// Stops with a warning when the hundredth match is found.
								if (selected.size() % 100 == 0) {
									showMessage(getString(R.string.search_limit_100));
									break;
								}
							}
						}

						List<ListItem> items = toPostItems(selected);
						showItems(items, false);
						if (selected.size() == 0) {
							showMessage(getString(R.string.search_nothing_found));
						} else
						if (query.length() < 3 && selected.size() > 10) {
							showMessage(getString(R.string.search_limit_advice));
						}
						((TextView)findViewById(R.id.search_btn_applied_text)).setText(
								getString(R.string.search_applied_text, appliedText, selected.size()));
						findViewById(R.id.search_btn_applied_text).setVisibility(View.VISIBLE);
					}
				}
			});

			alert.show();
		}
	}

	@Override
	public void openUpdates() {
		// A manual refresh, limited only by shouldRequestUpdate.
		RequestThrottle requestThrottle = new RequestThrottle(getApplicationContext());
		if (requestThrottle.shouldRequestUpdate()) {
			loadNewPosts(getLastPostId());
		} else {
			showMessage(getString(R.string.msg_update_posts_request_limit));
		}
	}

	@Override
	public void openProfile() {
		// Opens only when requestAccountsPermission returns true; the result comes back to
		// onActivityResult with 20180201 and may ask for a reload.
		if (PermissionUtils.requestAccountsPermission(this)) {
			Intent intent = new Intent(this, MyProfileActivity.class);
			intent.putExtra("app_id", getString(R.string.app_id));
			startActivityForResult(intent, 20180201);
		}
	}

	@Override
	public void openPayment() {
		if (PermissionUtils.requestAccountsPermission(this)) {
			Intent intent = new Intent(this, PaymentActivity.class);
			intent.putExtra("app_id", getString(R.string.app_id));
			startActivity(intent);
		}
	}


	@Override
	public void onBackPressed() {
		// While a search is applied, back cancels the search instead of leaving the screen.
		if (findViewById(R.id.search_btn_applied_text).getVisibility() != View.GONE) {
			resetSearch();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// Buffered flag-1 ids live only in memory, so they are written before the activity goes
		// away.
		flushFlags();
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		super.onPause();
		try {
			YandexMetrica.pauseSession(this);
		} catch (Exception ignore) {}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			YandexMetrica.resumeSession(this);
		} catch (Exception ignore) {}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that it already exists when
		// DrawerActivity.onCreate runs.
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);

		appInfo = new AppInfo(
				getString(R.string.app_package),
				getString(R.string.app_img_folder),
				getString(R.string.app_img_prefix));
		store = new CacheManager(getApplicationContext());
		prefs = new ProfileStore(getApplicationContext());

		initViews();
		MobileAds.initialize(this, getString(R.string.admob_app_id));
		initMetrica();
		detectUkraine();
		// Must be known before loadData builds the ListAd rows.
		adsEnabled = AdMobHelper.hasAdMobKey(getApplicationContext());
		initAds();
		loadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On return with 20171806, an interstitial may show at most once per 60 s. On RESULT_OK,
		// the returned comment count is stored when both post_id and comment are positive.
		if (requestCode == 20171806) {
			showInterstitial(60);
			if (resultCode == Activity.RESULT_OK) {
				long postId = data.getLongExtra("post_id", 0);
				int countComments = data.getIntExtra("comment", 0);
				if (postId > 0 && countComments > 0) {
					store.getPostDao().updateComment(new PostComment(postId, countComments));
				}
			}
		} else
		if (requestCode == 20180502) {
			// The gap between interstitials is 150 s for this request code.
			showInterstitial(150);
		} else
		if (requestCode == 20180201) {
			// The profile screen can ask, through reload_posts, for the home list to be rebuilt.
			if (resultCode == Activity.RESULT_OK) {
				boolean reload = data.getBooleanExtra("reload_posts", false);
				if (reload) {
					loadPosts();
				}
			}
		}
	}

}
