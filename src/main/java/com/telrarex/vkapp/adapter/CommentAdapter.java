/*
 * Binds Comment objects to comment rows for CommentActivity, taking each author's name, gender
 * colour and avatar from the cached user profile table. Rows are recycled through a CommentHolder
 * stored in the view's tag. Every bind attaches fresh listeners: a like toggle that updates the
 * comment, the row and the server through the activity, and a user listener that opens comment
 * options when the user id is positive.
 */
package com.telrarex.vkapp.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrarex.core.storage.DateUtil;
import com.telrarex.vkapp.R;
import com.telrarex.vkapp.CommentActivity;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.cache.UserProfileDao;
import com.telrarex.vkapp.model.Comment;
import com.telrarex.vkapp.model.UserProfile;
import com.telrarex.vkapp.util.AvatarLoader;
import com.telrarex.vkapp.util.GenderColors;
import com.telrarex.vkapp.util.ProfileStore;
import com.vdurmont.emoji.EmojiParser;

import java.util.List;

import androidx.core.content.res.ResourcesCompat;

public class CommentAdapter extends BaseAdapter {
    private List<Comment> comments;
    private UserProfileDao profileSource;
    private CommentActivity activity;
    /**
     * Static, so all instances share it and each new adapter's constructor replaces it.
     */
    private static LayoutInflater inflater;
    private ProfileStore preferences;

    public CommentAdapter(CommentActivity activity, List<Comment> comments) {
        this.comments = comments;
        this.activity = activity;
        // Cached profile table used in getView to look up the author of every comment.
        this.profileSource = new CacheManager(activity.getApplicationContext()).getUserProfileDao();
        this.preferences = new ProfileStore(activity.getApplicationContext());
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The comment's date serves as the item id, so comments with the same date share an id.
        return comments.get(position).getDate();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Comment comment = comments.get(position);
        CommentHolder holder;
        if (convertView == null) {
            // The holder lookups and the text-size setting run only when a row is first inflated;
            // recycled rows reuse them.
            convertView = inflater.inflate(R.layout.comment, parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommentHolder) convertView.getTag();
        }

        // The lookup runs on every bind, and the next lines use the result without a null check,
        // so a cached profile must exist for each comment's user id.
        UserProfile userProfile = profileSource.findById(comment.getUserId());
        AvatarLoader.loadAvatar(activity, holder.avatarView, userProfile.getAvatarKey());
        holder.usernameView.setText(EmojiParser.parseToUnicode(userProfile.getUserName()));
        holder.usernameView.setTextColor(ResourcesCompat.getColor(activity.getResources(),
                GenderColors.colorForGender(userProfile.getGender()), null));

        holder.likeButton.setSelected(comment.isLiked());
        holder.likeCountView.setText(String.valueOf(comment.getLikeCount()));
        // One listener per bind, tied to this comment and this row's views. It is set on the
        // layout, the button and the count, so a tap on any of them toggles the like.
        CommentLikeListener commentLikeListener = new CommentLikeListener(comment, holder.likeButton, holder.likeCountView);
        holder.likeLayout.setOnClickListener(commentLikeListener);
        holder.likeButton.setOnClickListener(commentLikeListener);
        holder.likeCountView.setOnClickListener(commentLikeListener);
        // HTML in the comment is reduced to plain text first, then emoji aliases are turned into
        // Unicode characters.
        holder.commentView.setText(EmojiParser.parseToUnicode(Html.fromHtml(comment.getText()).toString()));
        holder.dateView.setText(DateUtil.formatTimestamp(comment.getDate()));

        // Tapping the avatar, text, date or name opens the options for this comment.
        CommentUserListener commentUserListener = new CommentUserListener(comment);
        holder.avatarView.setOnClickListener(commentUserListener);
        holder.commentView.setOnClickListener(commentUserListener);
        holder.dateView.setOnClickListener(commentUserListener);
        holder.usernameView.setOnClickListener(commentUserListener);
        return convertView;
    }

    class CommentLikeListener implements View.OnClickListener {
        private TextView likeCountView;
        private ImageButton likeButton;
        private Comment comment;

        public CommentLikeListener(Comment comment, ImageButton likeButton, TextView likeCountView) {
            this.comment = comment;
            this.likeButton = likeButton;
            this.likeCountView = likeCountView;
        }

        @Override
        public void onClick(View view) {
            // The button's selected state leads: it is flipped first, then copied into the comment
            // and used to choose between the like and dislike calls.
            likeButton.setSelected(!likeButton.isSelected());
            comment.setLiked(likeButton.isSelected());
            if (likeButton.isSelected()) {
                activity.likeComment(comment.getId());
            } else {
                activity.dislikeComment(comment.getId());
            }
            // The count moves by one with the toggle. For example, with 5 likes, a tap on an
            // unliked comment gives 6, and a second tap returns to 5.
            comment.setLikeCount(comment.getLikeCount() + (likeButton.isSelected() ? 1 : -1));
            likeCountView.setText(String.valueOf(comment.getLikeCount()));

        }
    }

    class CommentUserListener implements View.OnClickListener {

        private Comment comment;

        public CommentUserListener(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View view) {
            // Comments with a user id of zero or below get no options.
            if (comment.getUserId() > 0) {
                activity.showCommentOptions(comment);
            }
        }
    }

    private CommentHolder createHolder(View row) {
        CommentHolder holder = new CommentHolder();
        holder.avatarView = (ImageView) row.findViewById(R.id.comment_avatar);
        holder.usernameView = (TextView) row.findViewById(R.id.comment_username);
        holder.likeLayout = (LinearLayout) row.findViewById(R.id.comment_user_comment_like_layout);
        holder.likeCountView = (TextView) row.findViewById(R.id.comment_user_comment_like_count);
        holder.likeButton = (ImageButton) row.findViewById(R.id.comment_user_comment_like);
        holder.commentView = (TextView) row.findViewById(R.id.comment_text);
        // The stored text size is applied once, when the holder is built.
        holder.commentView.setTextSize(preferences.getTextSize());

        holder.dateView = (TextView) row.findViewById(R.id.comment_date);
        return holder;
    }

    /**
     * Keeps a row's child views so getView does not look them up again on every bind.
     */
    static class CommentHolder {
        ImageView avatarView;
        TextView usernameView;
        LinearLayout likeLayout;
        TextView likeCountView;
        ImageButton likeButton;
        TextView commentView;
        TextView dateView;
    }
}
