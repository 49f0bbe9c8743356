/*
 * Backs a ListView that mixes three kinds of rows: posts read from the local cache, advertising
 * slots, and a button that stands for a group of already seen posts. For each post row, getView
 * reads the post, its comment count, its flag rows and its images from CacheManager. It then binds
 * the text, a grid of up to ten images and click handlers that call back into PostActivity for
 * likes, dislikes, complaints and pending flags. View holders are stored in each row's tag and
 * reused only when a recycled view already holds the right holder type. One UnifiedNativeAd field
 * is shared by all ad rows, and a small queue of recent post ids carries over between calls to
 * getView.
 */
package com.telrarex.vkapp.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;
import com.telrarex.api.AppInfo;
import com.telrarex.core.storage.AppSharer;
import com.telrarex.core.storage.DateUtil;
import com.telrarex.core.storage.TextUtil;
import com.telrarex.vkapp.CommentActivity;
import com.telrarex.vkapp.PostActivity;
import com.telrarex.vkapp.R;
import com.telrarex.vkapp.activity.FullscreenImageActivity;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.model.ListAd;
import com.telrarex.vkapp.model.ListItem;
import com.telrarex.vkapp.model.ListPost;
import com.telrarex.vkapp.model.ListPostGroup;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.PostFlag;
import com.telrarex.vkapp.model.PostImg;
import com.telrarex.vkapp.util.ImageProxyUtils;
import com.telrarex.vkapp.util.ImageShareUtils;
import com.telrarex.vkapp.util.ProfileStore;
import com.telrarex.vkapp.util.SubscriptionManager;
import com.vdurmont.emoji.EmojiParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PostAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Runs parallel to itemLayouts: the index of an item's class in this list is both its view
     * type and the index of its layout, so the two lists must keep the same order and length.
     */
    private static final List<Class<? extends ListItem>> itemClasses =
            Arrays.asList(ListPost.class, ListAd.class, ListPostGroup.class);
    /**
     * Layout ids come from each holder's static layoutId, which getView also compares against to
     * pick the binding branch.
     */
    private static final List<Integer> itemLayouts =
            Arrays.asList(PostHolder.layoutId, NativeAdHolder.layoutId, PostGroupHolder.layoutId);

    /**
     * Holds the most recently loaded native ad and is shared by every ad row. A newly loaded ad
     * destroys it before taking its place, and an active subscription also destroys it.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * First-in, first-out queue of post ids bound while trackViewed is set; it holds at most three
     * ids between calls to getView.
     */
    private Queue<Long> recentPostIds = new LinkedList<>();
    /**
     * Shared Glide options for every post image: a fallback drawable when loading fails,
     * CENTER_OUTSIDE downsampling so the bitmap is at least as large as the view in both
     * dimensions, and automatic disk caching.
     */
    private final RequestOptions placeholderOptions = new RequestOptions()
            .error(R.drawable.img_image_not_available)
            .downsample(DownsampleStrategy.CENTER_OUTSIDE)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

    private PostActivity activity;
    private ArrayList<ListItem> items;
    private AppInfo appConfig;
    private CacheManager dataStore;
    private SubscriptionManager adSettings;
    private ProfileStore textSizeSettings;
    /**
     * When false, getView never touches recentPostIds, and no post is handed to the activity as
     * viewed.
     */
    private boolean trackViewed;
    /**
     * Passed to ImageProxyUtils.proxyImageUrl for every image URL, and to the fullscreen viewer as
     * the "isUA" extra.
     */
    private boolean isUa;

    /**
     * The items list is kept by reference, so changes made by the caller or by confirmComplaint
     * appear once notifyDataSetChanged runs. The three stores are built on the application context
     * rather than on the activity.
     */
    public PostAdapter(PostActivity activity, ArrayList<ListItem> items, AppInfo appConfig,
                       boolean trackViewed, boolean isUa) {
        this.activity = activity;
        this.items = items;
        this.appConfig = appConfig;
        this.trackViewed = trackViewed;
        this.dataStore = new CacheManager(activity.getApplicationContext());
        this.adSettings = new SubscriptionManager(activity.getApplicationContext());
        this.textSizeSettings = new ProfileStore(activity.getApplicationContext());
        this.isUa = isUa;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id moves to another item once an earlier item is
        // removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the index of the item's exact runtime class in itemClasses; subclasses
        // of the listed classes are not matched.
        return itemClasses.indexOf(items.get(position).getClass());
    }

    @Override
    public int getViewTypeCount() {
        // One type per entry in itemClasses; ListView sizes its recycling pools from this value.
        return itemClasses.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = items.get(position);
        int itemLayout = itemLayouts.get(itemClasses.indexOf(item.getClass()));
        Object holder;
        if (PostHolder.layoutId == itemLayout) {
            PostHolder postHolder;
            if (convertView != null && (convertView.getTag() instanceof PostHolder)) {
                postHolder = (PostHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(itemLayout, parent, false);
                postHolder = createPostHolder(convertView);
            }
            holder = postHolder;
            // The post text must be non-null, because isEmpty is called on it below. Emoji aliases
            // in the text are turned into Unicode characters before anything is shown.
            Post post = dataStore.getPostDao().findById(((ListPost) item).getPostId());
            if (!post.getText().isEmpty()) {
                post.setText(EmojiParser.parseToUnicode(post.getText()));
            }
            postHolder.dateView.setText(DateUtil.formatDay(post.getDate()));
            if (appConfig.getStats().isCommentsDisabled()) {
                postHolder.commentButton.setVisibility(View.GONE);
                postHolder.commentCountView.setVisibility(View.GONE);
            } else {
                // The comment count is queried from the cache on every bind, not read from the
                // post.
                postHolder.commentCountView.setText(String.valueOf(
                        dataStore.getPostDao().getCommentCount(post.getId())));
            }
            postHolder.likeCountView.setText(String.valueOf(
                    post.getLike()));
            postHolder.favoriteButton.setSelected(isFavorite(post.getId()));
            postHolder.likeButton.setSelected(isLiked(post.getId()));
            postHolder.dislikeButton.setSelected(isDisliked(post.getId()));
            // bindText must run before bindPostActions, which reads the show-all button's
            // visibility that bindText sets.
            bindText(postHolder, post.getText());
            // Images are read from the cache into the post before bindPostActions and bindImages,
            // which both read post.getImages().
            post.setImages(dataStore.getPostImgDao().getImages(post.getId()));
            bindPostActions(postHolder, item, post);
            bindImages(postHolder, post);
            // Example: binding posts 10, 11 and 12 queues them; binding 13 makes the size four, so
            // 10 is polled and handed to addPendingFlag. A post bound again while scrolling back
            // is queued again, so the same id can be handed over more than once.
            if (trackViewed) {
                // Posts are reported as viewed once three newer ones have been shown
                recentPostIds.add(post.getId());
                if (recentPostIds.size() > 3) {
                    activity.addPendingFlag(recentPostIds.poll());
                }
            }
        } else if (NativeAdHolder.layoutId == itemLayout) {
            NativeAdHolder adHolder;
            if (convertView != null && (convertView.getTag() instanceof NativeAdHolder)) {
                adHolder = (NativeAdHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(itemLayout, parent, false);
                adHolder = createAdHolder(convertView);
            }
            holder = adHolder;
            bindAd(adHolder, (ListAd) item);
        } else if (PostGroupHolder.layoutId == itemLayout) {
            PostGroupHolder groupHolder;
            if (convertView != null && (convertView.getTag() instanceof PostGroupHolder)) {
                groupHolder = (PostGroupHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(itemLayout, parent, false);
                groupHolder = createGroupHolder(convertView);
            }
            holder = groupHolder;
            // The button label is the string resource formatted with the number of ids in the
            // group.
            ListPostGroup listPostGroup = (ListPostGroup) item;
            bindGroupButton(groupHolder, listPostGroup);
            groupHolder.groupButton.setText(activity.getString(
                    R.string.btn_seen_posts, listPostGroup.getPostIds().size()));
        } else {
            // Reached only when an item's layout matches no holder; the view is returned without a
            // tag being set.
            return convertView;
        }
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Looks up each view of the ad layout once, so later binds can skip findViewById.
     */
    private NativeAdHolder createAdHolder(View convertView) {
        NativeAdHolder adHolder = new NativeAdHolder();
        adHolder.topLayout = convertView.findViewById(R.id.post_ad_layout);
        adHolder.bottomLayout = convertView.findViewById(R.id.post_ad_banner_layout);
        adHolder.adView = convertView.findViewById(R.id.post_ad_view);
        adHolder.nativeAdView = convertView.findViewById(R.id.post_ad_unified_native);
        adHolder.headlineView = convertView.findViewById(R.id.post_ad_unified_native_headline);
        adHolder.bodyView = convertView.findViewById(R.id.post_ad_unified_native_body);
        adHolder.iconView = convertView.findViewById(R.id.post_ad_unified_native_img);
        adHolder.mediaView = convertView.findViewById(R.id.post_ad_unified_native_media);
        adHolder.primaryButton = convertView.findViewById(R.id.post_ad_unified_native_img_btn);
        adHolder.secondaryButton = convertView.findViewById(R.id.post_ad_unified_native_media_btn);
        return adHolder;
    }

    private PostGroupHolder createGroupHolder(View convertView) {
        PostGroupHolder groupHolder = new PostGroupHolder();
        groupHolder.groupButton = convertView.findViewById(R.id.post_btn_seen_posts);
        return groupHolder;
    }

    /**
     * Each image count from two to ten has its own container and its own set of image views, and a
     * single image uses singlePhoto. All of these views live in one inflated layout, and
     * bindImages shows only the one that fits the post.
     */
    private PostHolder createPostHolder(View convertView) {
        PostHolder holder = new PostHolder();
        holder.singlePhoto = convertView.findViewById(R.id.post_image);
        holder.playButton = convertView.findViewById(R.id.post_image_play);
        holder.row2Layout = convertView.findViewById(R.id.post_image2);

        holder.row2Image1 = convertView.findViewById(R.id.post_image2_1);
        holder.row2Image2 = convertView.findViewById(R.id.post_image2_2);

        holder.row3Layout = convertView.findViewById(R.id.post_image3);

        holder.row3Image1 = convertView.findViewById(R.id.post_image3_1);
        holder.row3Image2 = convertView.findViewById(R.id.post_image3_2);
        holder.row3Image3 = convertView.findViewById(R.id.post_image3_3);

        holder.row4Layout = convertView.findViewById(R.id.post_image4);

        holder.row4Image1 = convertView.findViewById(R.id.post_image4_1);
        holder.row4Image2 = convertView.findViewById(R.id.post_image4_2);
        holder.row4Image3 = convertView.findViewById(R.id.post_image4_3);
        holder.row4Image4 = convertView.findViewById(R.id.post_image4_4);

        holder.row5Layout = convertView.findViewById(R.id.post_image5);

        holder.row5Image1 = convertView.findViewById(R.id.post_image5_1);
        holder.row5Image2 = convertView.findViewById(R.id.post_image5_2);
        holder.row5Image3 = convertView.findViewById(R.id.post_image5_3);
        holder.row5Image4 = convertView.findViewById(R.id.post_image5_4);
        holder.row5Image5 = convertView.findViewById(R.id.post_image5_5);

        holder.row6Layout = convertView.findViewById(R.id.post_image6);

        holder.row6Image1 = convertView.findViewById(R.id.post_image6_1);
        holder.row6Image2 = convertView.findViewById(R.id.post_image6_2);
        holder.row6Image3 = convertView.findViewById(R.id.post_image6_3);
        holder.row6Image4 = convertView.findViewById(R.id.post_image6_4);
        holder.row6Image5 = convertView.findViewById(R.id.post_image6_5);
        holder.row6Image6 = convertView.findViewById(R.id.post_image6_6);

        holder.row7Layout = convertView.findViewById(R.id.post_image7);

        holder.row7Image1 = convertView.findViewById(R.id.post_image7_1);
        holder.row7Image2 = convertView.findViewById(R.id.post_image7_2);
        holder.row7Image3 = convertView.findViewById(R.id.post_image7_3);
        holder.row7Image4 = convertView.findViewById(R.id.post_image7_4);
        holder.row7Image5 = convertView.findViewById(R.id.post_image7_5);
        holder.row7Image6 = convertView.findViewById(R.id.post_image7_6);
        holder.row7Image7 = convertView.findViewById(R.id.post_image7_7);

        holder.row8Layout = convertView.findViewById(R.id.post_image8);

        holder.row8Image1 = convertView.findViewById(R.id.post_image8_1);
        holder.row8Image2 = convertView.findViewById(R.id.post_image8_2);
        holder.row8Image3 = convertView.findViewById(R.id.post_image8_3);
        holder.row8Image4 = convertView.findViewById(R.id.post_image8_4);
        holder.row8Image5 = convertView.findViewById(R.id.post_image8_5);
        holder.row8Image6 = convertView.findViewById(R.id.post_image8_6);
        holder.row8Image7 = convertView.findViewById(R.id.post_image8_7);
        holder.row8Image8 = convertView.findViewById(R.id.post_image8_8);

        holder.row9Layout = convertView.findViewById(R.id.post_image9);

        holder.row9Image1 = convertView.findViewById(R.id.post_image9_1);
        holder.row9Image2 = convertView.findViewById(R.id.post_image9_2);
        holder.row9Image3 = convertView.findViewById(R.id.post_image9_3);
        holder.row9Image4 = convertView.findViewById(R.id.post_image9_4);
        holder.row9Image5 = convertView.findViewById(R.id.post_image9_5);
        holder.row9Image6 = convertView.findViewById(R.id.post_image9_6);
        holder.row9Image7 = convertView.findViewById(R.id.post_image9_7);
        holder.row9Image8 = convertView.findViewById(R.id.post_image9_8);
        holder.row9Image9 = convertView.findViewById(R.id.post_image9_9);

        holder.row10Layout = convertView.findViewById(R.id.post_image10);

        holder.row10Image1 = convertView.findViewById(R.id.post_image10_1);
        holder.row10Image2 = convertView.findViewById(R.id.post_image10_2);
        holder.row10Image3 = convertView.findViewById(R.id.post_image10_3);
        holder.row10Image4 = convertView.findViewById(R.id.post_image10_4);
        holder.row10Image5 = convertView.findViewById(R.id.post_image10_5);
        holder.row10Image6 = convertView.findViewById(R.id.post_image10_6);
        holder.row10Image7 = convertView.findViewById(R.id.post_image10_7);
        holder.row10Image8 = convertView.findViewById(R.id.post_image10_8);
        holder.row10Image9 = convertView.findViewById(R.id.post_image10_9);
        holder.row10Image10 = convertView.findViewById(R.id.post_image10_10);

        holder.dateView = convertView.findViewById(R.id.post_date);
        holder.commentButton = convertView.findViewById(R.id.post_btn_comment);
        holder.commentCountView = convertView.findViewById(R.id.post_comment_count);
        holder.likeButton = convertView.findViewById(R.id.post_btn_like);
        holder.likeCountView = convertView.findViewById(R.id.post_like_count);
        holder.dislikeButton = convertView.findViewById(R.id.post_btn_dislike);
        holder.favoriteButton = convertView.findViewById(R.id.post_btn_favorite);
        holder.menuButton = convertView.findViewById(R.id.post_btn_menu);
        holder.textView = convertView.findViewById(R.id.post_text);
        holder.showAllTextView = convertView.findViewById(R.id.post_btn_show_all_text);
        return holder;
    }

    /**
     * Flag value 2 drives the like button's selected state; the flag row is matched on both the
     * post id and the flag value.
     */
    private boolean isLiked(long postId) {
        return hasFlag(postId, 2);
    }

    /**
     * Flag value 3 drives the dislike button's selected state.
     */
    private boolean isDisliked(long postId) {
        return hasFlag(postId, 3);
    }

    /**
     * Flag value 4 is the same value that the favorite button inserts and deletes in
     * bindPostActions.
     */
    private boolean isFavorite(long postId) {
        return hasFlag(postId, 4);
    }

    /**
     * Builds a PostFlag for the pair and asks the DAO whether such a row exists; nothing is
     * written.
     */
    private boolean hasFlag(long postId, int flag) {
        return dataStore.getPostFlagDao().exists(
                PostFlag.builder().flag(flag).postId(postId).build());
    }

    /**
     * With an active subscription the slot is hidden, and for a native slot the shared native ad
     * is destroyed; the method then returns before any request is made. Otherwise a native slot
     * starts an AdLoader request and fills the views in its callback, while a banner slot shows
     * the bottom layout and loads the banner view. Any exception while building or starting a
     * request is caught, and the row keeps the visibility it already had.
     */
    private void bindAd(NativeAdHolder holder, ListAd listAd) {
        if (adSettings.hasActiveSubscription()) {
            holder.topLayout.setVisibility(View.GONE);
            if (listAd.isNativeAd()) {
                holder.nativeAdView.setVisibility(View.GONE);
                destroyNativeAd();
            } else {
                holder.bottomLayout.setVisibility(View.GONE);
            }
            return;
        } else {
            holder.topLayout.setVisibility(View.VISIBLE);
        }
        boolean mediationAd = listAd.isNativeAd();
        try {
            if (mediationAd) {
                // Until the new ad arrives, the native view is shown only if an earlier ad has
                // loaded.
                if (nativeAd != null) {
                    holder.nativeAdView.setVisibility(View.VISIBLE);
                }
                // Video in the ad starts muted.
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .setAdChoicesPlacement(1)
                        .build();

                AdLoader nativeLoader = new AdLoader.Builder(activity,
                        activity.getString(R.string.admob_native_key))
                        .forUnifiedNativeAd(unifiedAd -> {
                            destroyNativeAd();
                            UnifiedNativeAdView adView = holder.nativeAdView;
                            adView.setVisibility(View.VISIBLE);
                            holder.headlineView.setText(unifiedAd.getHeadline());
                            adView.setHeadlineView(holder.headlineView);

                            // The body is converted with String.valueOf and then cut by
                            // TextUtil.ellipsize with a limit of 125.
                            holder.bodyView.setText(TextUtil.ellipsize(
                                    String.valueOf(unifiedAd.getBody()), 125));
                            adView.setBodyView(holder.bodyView);

                            // True when the ad came through a mediation adapter whose class name
                            // contains the MyTarget adapter name. Such ads always take the image
                            // branch below, even when they report video content.
                            boolean myTargetAd =
                                    unifiedAd.getMediationAdapterClassName() != null
                                    && unifiedAd.getMediationAdapterClassName()
                                    .contains("MyTargetNativeAdapter");
                            // Video ads use the media view with the secondary call-to-action
                            // button. Every other ad shows its first image in iconView with the
                            // primary button, so only one view of each pair is visible.
                            if (unifiedAd.getVideoController().hasVideoContent() && !myTargetAd) {
                                holder.iconView.setVisibility(View.GONE);

                                holder.mediaView.setVisibility(View.VISIBLE);
                                adView.setMediaView(holder.mediaView);
                                holder.primaryButton.setVisibility(View.GONE);
                                holder.secondaryButton.setVisibility(View.VISIBLE);
                                holder.secondaryButton.setText(unifiedAd.getCallToAction());
                                adView.setCallToActionView(holder.secondaryButton);
                            } else {
                                holder.mediaView.setVisibility(View.GONE);
                                holder.iconView.setVisibility(View.VISIBLE);

                                // The image view keeps its earlier drawable when the ad has no
                                // image.
                                if (unifiedAd.getImages().size() > 0 &&
                                        unifiedAd.getImages().get(0) != null) {
                                    holder.iconView.setImageDrawable(
                                            unifiedAd.getImages().get(0).getDrawable());
                                }

                                adView.setImageView(holder.iconView);
                                holder.secondaryButton.setVisibility(View.GONE);
                                holder.primaryButton.setVisibility(View.VISIBLE);
                                holder.primaryButton.setText(unifiedAd.getCallToAction());
                                adView.setCallToActionView(holder.primaryButton);
                            }

                            adView.setNativeAd(unifiedAd);
                            nativeAd = unifiedAd;
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                holder.nativeAdView.setVisibility(View.GONE);
                            }
                        })
                        .withNativeAdOptions(adOptions)
                        .build();

                nativeLoader.loadAd(new AdRequest.Builder().build());
            } else {
                // Banner slots use the AdView in the bottom layout; the native view is not touched
                // here.
                holder.bottomLayout.setVisibility(View.VISIBLE);
                holder.adView.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {
        }
    }

    /**
     * The listener captures this group's id list, so a reused view gets a fresh listener on every
     * bind.
     */
    private void bindGroupButton(PostGroupHolder holder, ListPostGroup listPostGroup) {
        holder.groupButton.setOnClickListener(
                v -> activity.showSeenPosts(listPostGroup.getPostIds()));
    }

    /**
     * First hides the image layout used by the previous post bound to this holder, using the count
     * stored at that bind. It then records the new count and shows the layout that matches it. One
     * image, and any count above ten, fall to the default branch and show only the first image in
     * singlePhoto. With no images, no image view is shown.
     */
    private void bindImages(PostHolder holder, Post post) {
        List<PostImg> images = post.getImages();
        // The play button is hidden on every bind and shown again only in the default branch.
        holder.playButton.setVisibility(View.GONE);
        // Must run before imageCount is overwritten, because it needs the count from the previous
        // binding.
        holder.collapseRow(activity.getApplicationContext(), holder.imageCount);
        holder.imageCount = images.size();
        if (!images.isEmpty()) {
            // In the two- to four-image grids only the first image loads its full URL, and in the
            // five- to eight-image grids the first two do; the rest pass preferSmall. The nine-
            // and ten-image grids load small URLs in every cell.
            switch (images.size()) {
                case 2:
                    holder.row2Layout.setVisibility(View.VISIBLE);

                    loadImage(post, 0, holder.row2Image1);
                    loadImage(post, 1, holder.row2Image2);
                    break;
                case 3:
                    holder.row3Layout.setVisibility(View.VISIBLE);

                    loadImage(post, 0, holder.row3Image1);
                    loadImage(post, 1, holder.row3Image2, true);
                    loadImage(post, 2, holder.row3Image3, true);
                    break;
                case 4:
                    holder.row4Layout.setVisibility(View.VISIBLE);

                    loadImage(post, 0, holder.row4Image1);
                    loadImage(post, 1, holder.row4Image2, true);
                    loadImage(post, 2, holder.row4Image3, true);
                    loadImage(post, 3, holder.row4Image4, true);
                    break;
                case 5:
                    holder.row5Layout.setVisibility(View.VISIBLE);

                    loadImage(post, 0, holder.row5Image1);
                    loadImage(post, 1, holder.row5Image2);
                    loadImage(post, 2, holder.row5Image3, true);
                    loadImage(post, 3, holder.row5Image4, true);
                    loadImage(post, 4, holder.row5Image5, true);
                    break;
                case 6:
                    holder.row6Layout.setVisibility(View.VISIBLE);

                    loadImage(post, 0, holder.row6Image1);
                    loadImage(post, 1, holder.row6Image2);
                    loadImage(post, 2, holder.row6Image3, true);
                    loadImage(post, 3, holder.row6Image4, true);
                    loadImage(post, 4, holder.row6Image5, true);
                    loadImage(post, 5, holder.row6Image6, true);
                    break;
                case 7:
                    holder.row7Layout.setVisibility(View.VISIBLE);

                    loadImage(post, 0, holder.row7Image1);
                    loadImage(post, 1, holder.row7Image2);
                    loadImage(post, 2, holder.row7Image3, true);
                    loadImage(post, 3, holder.row7Image4, true);
                    loadImage(post, 4, holder.row7Image5, true);
                    loadImage(post, 5, holder.row7Image6, true);
                    loadImage(post, 6, holder.row7Image7, true);
                    break;
                case 8:
                    holder.row8Layout.setVisibility(View.VISIBLE);

                    loadImage(post, 0, holder.row8Image1);
                    loadImage(post, 1, holder.row8Image2);
                    loadImage(post, 2, holder.row8Image3, true);
                    loadImage(post, 3, holder.row8Image4, true);
                    loadImage(post, 4, holder.row8Image5, true);
                    loadImage(post, 5, holder.row8Image6, true);
                    loadImage(post, 6, holder.row8Image7, true);
                    loadImage(post, 7, holder.row8Image8, true);
                    break;
                case 9:
                    holder.row9Layout.setVisibility(View.VISIBLE);

                    loadImage(post, 0, holder.row9Image1, true);
                    loadImage(post, 1, holder.row9Image2, true);
                    loadImage(post, 2, holder.row9Image3, true);
                    loadImage(post, 3, holder.row9Image4, true);
                    loadImage(post, 4, holder.row9Image5, true);
                    loadImage(post, 5, holder.row9Image6, true);
                    loadImage(post, 6, holder.row9Image7, true);
                    loadImage(post, 7, holder.row9Image8, true);
                    loadImage(post, 8, holder.row9Image9, true);
                    break;
                case 10:
                    holder.row10Layout.setVisibility(View.VISIBLE);

                    loadImage(post, 0, holder.row10Image1, true);
                    loadImage(post, 1, holder.row10Image2, true);
                    loadImage(post, 2, holder.row10Image3, true);
                    loadImage(post, 3, holder.row10Image4, true);
                    loadImage(post, 4, holder.row10Image5, true);
                    loadImage(post, 5, holder.row10Image6, true);
                    loadImage(post, 6, holder.row10Image7, true);
                    loadImage(post, 7, holder.row10Image8, true);
                    loadImage(post, 8, holder.row10Image9, true);
                    loadImage(post, 9, holder.row10Image10, true);
                    break;
                default:
                    holder.singlePhoto.setVisibility(View.VISIBLE);

                    loadImage(post, 0, holder.singlePhoto);

                    // The play button appears only when the post has exactly one image, that image
                    // is a GIF, and its full URL differs from its small URL; clicking it opens the
                    // fullscreen viewer at index 0. Example: a post with twelve images reaches
                    // this branch but gets no play button, because the size check fails.
                    PostImg image = post.getImages().get(0);
                    if (image.isGif() && !image.getUrl().equals(image.getUrlSmall())
                            && post.getImages().size() == 1) {
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.playButton.setOnClickListener(
                                new ImageClickListener(post, 0));
                    }
                    break;
            }
        }
    }

    /**
     * Sets the row's click handlers. Each lambda captures this post and this holder, so they are
     * set again on every bind to replace the handlers from a recycled view's earlier post.
     */
    private void bindPostActions(PostHolder holder, ListItem item, Post post) {
        // The show-all handler replaces the shortened text with the full HTML text and then hides
        // itself. It is set only while the button is visible, which bindText decided just before.
        if (holder.showAllTextView.getVisibility() == View.VISIBLE) {
            holder.showAllTextView.setOnClickListener(v -> {
                holder.textView.setText(Html.fromHtml(post.getText()));
                holder.showAllTextView.setVisibility(View.GONE);
            });
        }
        holder.commentButton.setOnClickListener(v -> {
            // The preview bitmap is taken from what is on screen at click time, so it is null if
            // the image has not loaded yet.
            Bitmap image = captureImage(holder, post);
            openComment(post, image, truncateText(post.getText()));
        });
        holder.menuButton.setOnClickListener(v -> showShareDialog(item, post));
        // Inserts or deletes flag value 4 in the cache, based on the button's current selected
        // state, then mirrors the change on the button and shows a message for each case.
        holder.favoriteButton.setOnClickListener(v -> {
            PostFlag pf = new PostFlag(post.getId(), 4);
            if (holder.favoriteButton.isSelected()) {
                dataStore.getPostFlagDao().delete(pf);
                activity.showMessage(activity.getString(R.string.msg_favorite_removed));
                holder.favoriteButton.setSelected(false);
            } else {
                dataStore.getPostFlagDao().insert(pf);
                activity.showMessage(activity.getString(R.string.msg_favorite_added));
                holder.favoriteButton.setSelected(true);
            }
        });
        holder.likeButton.setOnClickListener(v -> {
            // likePost receives whether the like was already selected and returns the change to
            // apply to the count. Example: a count of 7 with an increment of 1 gives 8 and a
            // selected like; an increment of -1 gives 6 and clears it. The dislike button is
            // cleared either way.
            int increment = activity.likePost(post.getId(), holder.likeButton.isSelected());
            post.setLike(post.getLike() + increment);
            holder.likeCountView.setText(String.valueOf(post.getLike()));
            holder.likeButton.setSelected(increment > 0);
            holder.dislikeButton.setSelected(false);
        });
        holder.dislikeButton.setOnClickListener(v -> {
            // Follows the like button's pattern, but the dislike stays selected only when the
            // returned change is negative. For example, 7 with -1 gives 6 and a selected dislike,
            // and the like button is cleared.
            int incrementNegative = activity.dislikePost(
                    post.getId(), holder.dislikeButton.isSelected());
            post.setLike(post.getLike() + incrementNegative);
            holder.likeCountView.setText(String.valueOf(post.getLike()));
            holder.dislikeButton.setSelected(incrementNegative < 0);
            holder.likeButton.setSelected(false);
        });
    }

    /**
     * Empty text hides both the text view and the show-all button. Otherwise the text is cut to
     * 250 characters by TextUtil.ellipsize and rendered as HTML, and the show-all button appears
     * only if the cut changed the text. Both views take the text size from the stored setting.
     */
    private void bindText(PostHolder holder, String text) {
        if (text.isEmpty()) {
            holder.textView.setVisibility(View.GONE);
            holder.showAllTextView.setVisibility(View.GONE);
        } else {
            String shortText = TextUtil.ellipsize(text, 250);
            // FROM_HTML_MODE_LEGACY is used on Android N and above, where the one-argument
            // fromHtml is deprecated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.textView.setText(Html.fromHtml(shortText, Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.textView.setText(Html.fromHtml(shortText));
            }
            holder.textView.setVisibility(View.VISIBLE);
            holder.showAllTextView.setVisibility(
                    text.equals(shortText) ? View.GONE : View.VISIBLE);
            holder.textView.setTextSize(textSizeSettings.getTextSize());
            holder.showAllTextView.setTextSize(textSizeSettings.getTextSize());
        }
    }

    /**
     * The field is not cleared after destroy, so it keeps pointing at the destroyed ad until
     * another ad loads.
     */
    private void destroyNativeAd() {
        if (nativeAd != null) nativeAd.destroy();
    }

    /**
     * HTML markup is dropped before the 250-character cut, so the caption passed to comments is
     * plain text.
     */
    private String truncateText(String postText) {
        return TextUtil.ellipsize(Html.fromHtml(postText).toString(), 250);
    }

    /**
     * The offered actions depend on the images. One image offers share, save and complaint;
     * several images offer only complaint; no images offer share and complaint. The tapped
     * position is shifted onto a common numbering before the switch. The activity is checked for
     * finishing both before building the dialog and before showing it.
     */
    private void showShareDialog(ListItem item, Post post) {
        if (activity.isFinishing()) return;
        boolean imagePost = !post.getImages().isEmpty();
        boolean singleImage = post.getImages().size() == 1;
        String shareText = activity.getString(R.string.post_action_share);
        String saveText = activity.getString(R.string.post_action_save);
        String complaintText = activity.getString(R.string.complaint_action);
        List<String> actionIds = null;
        if (imagePost) {
            if (singleImage) {
                actionIds = Arrays.asList(shareText, saveText, complaintText);
            } else {
                actionIds = Collections.singletonList(complaintText);
            }
        } else {
            actionIds = Arrays.asList(shareText, complaintText);
        }
        ArrayAdapter<String> stringArrayAdapter = new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_1, android.R.id.text1, actionIds);
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        boolean finalSingleImage = singleImage;
        builderSingle.setAdapter(stringArrayAdapter, (dialog, which) -> {
            // Map the shown position to the action: 0 share, 1 save, 2 complaint
            if (imagePost) {
                if (!finalSingleImage) {
                    // The multi-image list holds only complaint, so position 0 becomes 2.
                    which+=2;
                }
            } else if (which == 1) {
                // The text-only list is share then complaint, so position 1 becomes 2 while 0
                // stays share.
                which++;
            }
            switch (which) {
                case 1: // save
                    // Save needs exactly one image. Its URL goes through the proxy, and the file
                    // is named from the app description and the post id.
                    if (finalSingleImage) {
                        String imageUrl = ImageProxyUtils.proxyImageUrl(
                                post.getImages().get(0).getUrl(), isUa);
                        ImageShareUtils.saveImage(activity, imageUrl,
                                appConfig.getName(),
                                appConfig.getDescription() + "-" + post.getId());
                    }
                    break;
                case 0: // share
                    // Share is never offered for several images, so this check only lets the
                    // single-image case through. A text-only post is shared as plain text through
                    // AppSharer.
                    if (imagePost) {
                        if (finalSingleImage) {
                            String imageUrl = ImageProxyUtils.proxyImageUrl(
                                    post.getImages().get(0).getUrl(), isUa);
                            ImageShareUtils.shareImage(activity, imageUrl,
                                    toPlainText(post.getText()), appConfig.getPackageName());
                        }
                    } else {
                        AppSharer sharer = new AppSharer(activity);
                        sharer.share(toPlainText(post.getText()));
                    }
                    break;
                case 2: // complaint
                    confirmComplaint(item, post.getId());
                    break;
            }
            // The dialog closes after any action, including complaint, which opens its own
            // confirmation dialog.
            dialog.dismiss();
        });
        builderSingle.setPositiveButton(R.string.dialog_cancel,
                (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builderSingle.create();
        if (activity.isFinishing()) {
            alertDialog.dismiss();
        } else {
            alertDialog.show();
        }
    }

    /**
     * Null and empty input both give an empty string; otherwise the HTML is parsed and its markup
     * is dropped.
     */
    private String toPlainText(String text) {
        return text != null && !text.isEmpty() ? Html.fromHtml(text).toString() : "";
    }

    /**
     * Confirming asks the activity to file the complaint. Only when it returns true is the item
     * removed from the shared list and the list refreshed; cancel just closes the dialog.
     */
    private void confirmComplaint(ListItem item, long postId) {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (activity.requestComplaint(postId)) {
                        items.remove(item);
                        notifyDataSetChanged();
                    }
                    break;
                default:
                    dialog.dismiss();
                    break;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.complaint_post_confirm_question)
                .setPositiveButton(R.string.complaint_confirm_answer, dialogClickListener)
                .setNegativeButton(R.string.dialog_cancel, dialogClickListener)
                .show();
    }

    /**
     * Picks the image view that shows the first image in the post's layout and captures it. The
     * condition returns null for a single GIF without a small URL. Zero images, or more than ten,
     * also give null, since those counts have no matching case.
     */
    private Bitmap captureImage(PostHolder holder, Post post) {
        ImageView imageView = null;
        switch (post.getImages().size()) {
            case 1:
                PostImg image = post.getImages().get(0);
                if (image.isGif() && (!image.isGif() || !image.hasUrlSmall())) {
                    return null;
                }
                imageView = holder.singlePhoto;
                break;
            case 2:
                imageView = holder.row2Image1;
                break;
            case 3:
                imageView = holder.row3Image1;
                break;
            case 4:
                imageView = holder.row4Image1;
                break;
            case 5:
                imageView = holder.row5Image1;
                break;
            case 6:
                imageView = holder.row6Image1;
                break;
            case 7:
                imageView = holder.row7Image1;
                break;
            case 8:
                imageView = holder.row8Image1;
                break;
            case 9:
                imageView = holder.row9Image1;
                break;
            case 10:
                imageView = holder.row10Image1;
                break;
            default:
                return null;
        }
        return captureView(imageView);
    }

    /**
     * Copies the drawing cache into a new immutable ARGB_8888 bitmap and then frees the cache, so
     * the returned bitmap stays valid after the view redraws. Returns null when the view is hidden
     * or has no drawable yet.
     */
    private Bitmap captureView(ImageView imageView) {
        if (imageView != null && imageView.getVisibility() == View.VISIBLE) {
            imageView.setDrawingCacheEnabled(true);
            if (imageView.getDrawable() != null) {
                Bitmap image = imageView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, false);
                imageView.destroyDrawingCache();
                return image;
            }
        }
        return null;
    }

    /**
     * Passes the app id string, the post id and the short caption. The preview is encoded as JPEG
     * at quality 5 out of 100, which keeps the byte array in the intent small. The result comes
     * back to the activity under this request code.
     */
    private void openComment(Post post, Bitmap imageData, String caption) {
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("app_id",
                activity.getString(R.string.app_id));
        intent.putExtra("post_id", post.getId());

        if (imageData != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            imageData.compress(Bitmap.CompressFormat.JPEG, 5, bos);
            intent.putExtra("image", bos.toByteArray());
        }
        intent.putExtra("brief", caption);
        activity.startActivityForResult(intent, 20171806);
    }

    private void loadImage(Post post, int imageIdx, ImageView imageView) {
        loadImage(post, imageIdx, imageView, false);
    }

    /**
     * The pending Glide load on this view is cleared first, so a recycled view does not show an
     * earlier post's image. The full URL is used only when preferSmall is false and the image is
     * not a GIF; otherwise the small URL is loaded. Example: a GIF with preferSmall false still
     * loads getUrlSmall. The click listener opens this image index in the fullscreen viewer.
     */
    private void loadImage(Post post, int imageIdx, ImageView imageView, boolean preferSmall) {
        Glide.with(activity.getApplicationContext())
                .clear(imageView);
        PostImg img = post.getImages().get(imageIdx);
        String url = !preferSmall && !img.isGif() ? img.getUrl() : img.getUrlSmall();
        Glide.with(activity.getApplicationContext())
                .load(ImageProxyUtils.proxyImageUrl(url, isUa))
                .apply(placeholderOptions)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);
        imageView.setOnClickListener(new PostAdapter.ImageClickListener(post, imageIdx));
    }

    /**
     * Holds the post and the index of the clicked image. A click opens the fullscreen viewer with
     * all the post's images serialized to JSON by Gson, along with the clicked index, the app's
     * folder, prefix and package, the post id, the plain share text and the proxy flag.
     */
    private class ImageClickListener implements View.OnClickListener {

        private Post post;
        private int index;

        public ImageClickListener(Post post, int index) {
            this.post = post;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, FullscreenImageActivity.class);
            intent.putExtra("images", new Gson().toJson(post.getImages()));
            intent.putExtra("clickedImageIndex", index);
            intent.putExtra("applicationFolder", appConfig.getName());
            intent.putExtra("applicationImagePrefix", appConfig.getDescription());
            intent.putExtra("applicationPackage", appConfig.getPackageName());
            intent.putExtra("postId", post.getId());
            intent.putExtra("textToShare", toPlainText(post.getText()));
            intent.putExtra("isUA", isUa);
            activity.startActivityForResult(intent, 20180502);
        }

    }
}
