package com.telrarex.vkapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrarex.api.ApiUrls;
import com.telrarex.core.storage.DateUtil;
import com.telrarex.vkapp.activity.SelectAccountActivity;
import com.telrarex.vkapp.activity.ServerRequestActivity;
import com.telrarex.vkapp.adapter.CommentAdapter;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.cache.CommentDao;
import com.telrarex.vkapp.cache.PostDao;
import com.telrarex.vkapp.cache.PostTimeDao;
import com.telrarex.vkapp.cache.UserProfileDao;
import com.telrarex.vkapp.json.JsonServerCommentLikesResponse;
import com.telrarex.vkapp.model.Comment;
import com.telrarex.vkapp.model.CommentLike;
import com.telrarex.vkapp.model.PostComment;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.model.UserProfile;
import com.telrarex.vkapp.util.ApiMethod;
import com.telrarex.vkapp.util.InputFilters;
import com.telrarex.vkapp.util.JsonParser;
import com.telrarex.vkapp.util.PermissionUtils;
import com.telrarex.vkapp.util.ProfileStore;
import com.telrarex.vkapp.util.RequestThrottle;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends ServerRequestActivity {
    private static final int REQUEST_CODE_SELECT_ACCOUNT_FOR_COMMENT = 20180311;
    private static final int MAX_COMMENT_LENGTH = 500;
    private String appId;
    private long postId;
    private int commentCount;
    private CommentDao commentStore;
    private PostDao postStatsStore;
    private ProfileStore sessionManager;
    private ListView commentsList;
    private TextView noCommentsLabel;
    private String pendingCommentText;
    private long replyCommentId;
    private long complaintCommentId;
    private long complaintUserId;
    private ImageButton sendButton;
    private EditText messageField;
    private PostTimeDao likeTimestampStore;
    private UserProfileDao userStore;
    private ImageView backButton;
    private ImageView reloadButton;

    /**
     * Loads comments for the post from the server.
     */
    private void loadComments() {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("app_id", appId));
        params.add(new Pair<>("post_id", String.valueOf(postId)));
        long lastId = commentStore.getLatestId(postId);
        if (lastId > 0) {
            params.add(new Pair<>("last_comment_id", String.valueOf(lastId)));
        }
        sendRequest(ApiUrls.getCommentsUrl(), ApiMethod.GET_COMMENTS, params, getString(R.string.label_loading_comments));
    }

    /**
     * Shows a confirmation dialog before reporting a complaint.
     *
     * @param commentId Complained comment id
     * @param userId    Id of the user the complaint is about
     */
    private void showComplaintDialog(final long commentId, final long userId) {
        if (!isFinishing()) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            onComplaintRequested(commentId, userId);
                            break;
                        default:
                            dialog.dismiss();
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.complaint_user_confirm_question)
                    .setPositiveButton(R.string.complaint_confirm_answer, listener)
                    .setNegativeButton(R.string.dialog_cancel, listener)
                    .show();
        }
    }

    /**
     * Sends complaint to the server
     *
     * @param profile       Profile to use account information of
     * @param id            Complained comment id
     * @param complaintUser Id of user who's complaint is on
     */
    private void sendComplaint(Profile profile, long id, long complaintUser) {
        List<Pair<String, String>> reqArgs = new ArrayList<>();
        reqArgs.add(new Pair<>("comment_id", String.valueOf(id)));
        reqArgs.add(new Pair<>("app_id", appId));
        reqArgs.add(new Pair<>("email", profile.getEmail()));
        reqArgs.add(new Pair<>("username", profile.getUsername()));
        reqArgs.add(new Pair<>("key", ProfileStore.sha256Token(profile.getEmail())));
        reqArgs.add(new Pair<>("complaint_user_id", String.valueOf(complaintUser)));
        sendRequest(ApiUrls.getComplaintUserUrl(), ApiMethod.COMPLAINT_USER, reqArgs, getString(R.string.complaint_sending));
    }

    /**
     * Sends a comment to the server
     *
     * @param profile        Profile to use account information of
     * @param text           Text of the comment to send
     * @param replyCommentId Id of the comment to which send reply
     */
    private void sendComment(Profile profile, String text, long replyCommentId) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("app_id", appId));
        params.add(new Pair<>("post_id", String.valueOf(postId)));
        params.add(new Pair<>("email", profile.getEmail()));
        params.add(new Pair<>("username", profile.getUsername()));
        params.add(new Pair<>("text", text.replaceAll("\n", "<br/>")));
        long lastId = commentStore.getLatestId(postId);
        if (lastId > 0) {
            params.add(new Pair<>("last_comment_id", String.valueOf(lastId)));
        }
        if (replyCommentId > 0) {
            params.add(new Pair<>("reply_comment_id", String.valueOf(replyCommentId)));
        }
        sendRequest(ApiUrls.getAddCommentUrl(), ApiMethod.ADD_COMMENT, params, getString(R.string.add_comment_sending));
    }

    /**
     * Convenience method to send a request to the server
     *
     * @param url       Request url
     * @param method    ApiMethod
     * @param params    Request parameters
     * @param statusMsg Message to show on the progress dialog
     */
    private void sendRequest(String url, ApiMethod method, List<Pair<String, String>> params, String statusMsg) {
        super.sendRequest(this, url, method, params, statusMsg);
    }

    /**
     * Loads comment like updates from the server.
     */
    private void loadCommentLikes() {
        // We have some comments and need update them
        long lastId = commentStore.getLatestId(postId);
        if (lastId > 0) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("app_id", appId));
            params.add(new Pair<>("post_id", String.valueOf(postId)));
            params.add(new Pair<>("last_comment_id", String.valueOf(lastId)));
            long time = likeTimestampStore.getTime(postId, "LIKES_TIME");
            if (time > 0) {
                params.add(new Pair<>("time", String.valueOf(time)));
            }
            sendRequest(ApiUrls.getCommentsLikesUrl(), ApiMethod.GET_COMMENTS_LIKES, params, getString(R.string.label_loading_comments));
        }
    }

    /**
     * Remembers the parent comment for reply and inserts the name of its
     * author at the beginning of the message text field.
     *
     * @param userId    User id of the parent comment
     * @param commentId Id of the parent comment
     */
    private void prefillReply(long userId, long commentId) {
        if (PermissionUtils.requestAccountsPermission(this)) {
            replyCommentId = commentId;
            // Prepend the user name
            String userName = userStore.findById(userId).getUserName();
            messageField.setText(String.format("%s, %s", userName, messageField.getText()));
            messageField.setSelection(messageField.getText().length());
        }
    }

    /**
     * Subscribes the call-to-actions
     */
    private void setupListeners() {
        final CommentActivity self = this;
        // subscribe to the buttons
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PermissionUtils.requestAccountsPermission(self)) {
                    sendCommentText(messageField.getText().toString());
                }
            }
        });
        messageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(!s.toString().trim().isEmpty());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (new RequestThrottle(getApplicationContext()).shouldRequestComments()) {
                    // Load comments from server
                    loadCommentLikes();
                    loadComments();
                } else {
                    showMessage(getString(R.string.msg_update_comments_request_limit));
                }
            }
        });
    }

    /**
     * Called when comment action to report user has been called
     *
     * @param commentId           Comment id
     * @param complaintedToUserId Id of user to which complaint will be sent
     */
    private void onComplaintRequested(long commentId, long complaintedToUserId) {
        if (PermissionUtils.requestAccountsPermission(this)) {
            // Get currently signed in user
            Profile activeProfile = sessionManager.loadProfile();
            if (activeProfile == null) {
                complaintCommentId = commentId;
                complaintUserId = complaintedToUserId;
                // Show account selection dialog, then send complaint
                selectAccount("complaint");
            } else {
                sendComplaint(activeProfile, commentId, complaintedToUserId);
            }
        }
    }

    /**
     * Sends comment text to current target
     */
    private void sendCommentText(String text) {
        String textToSend = text.trim();
        if (!textToSend.isEmpty()) {
            // Get currently signed in user
            Profile activeProfile = sessionManager.loadProfile();
            if (activeProfile == null) {
                pendingCommentText = textToSend;
                // Show account selection dialog, then send comment
                selectAccount("comment");
            } else {
                sendComment(activeProfile, textToSend, replyCommentId);
            }
        }
    }

    /**
     * Called when server has responded with comments
     *
     * @param result String
     */
    private void handleCommentsResponse(String result) {
        if (result != null && !result.isEmpty()) {
            // parse the users
            List<UserProfile> profiles = JsonParser.parseUserProfiles(result);
            if (!profiles.isEmpty()) {
                userStore.saveAll(profiles);
            }
            // parse the comments
            List<Comment> comments = JsonParser.parseCommentsArray(result);
            if (!comments.isEmpty()) {
                commentStore.replaceComments(postId, comments);
                // Show the comments
                showComments();
            }
        }
    }

    /**
     * Creates the list of filters to use with inputs
     *
     * @return InputFilter[]
     */
    private static InputFilter[] createInputFilters() {
        InputFilter lengthFilter = new InputFilter.LengthFilter(MAX_COMMENT_LENGTH);
        return new InputFilter[]{lengthFilter, InputFilters.noQuotesFilter()};
    }

    /**
     * Loads existing comment entries and displays them.
     */
    private void showComments() {
        List<Comment> comments = commentStore.findByPostId(postId);
        if (!comments.isEmpty()) {
            noCommentsLabel.setVisibility(View.GONE);
            // Got comments. Create the list and show it.
            CommentAdapter adapter = new CommentAdapter(this, comments);
            commentsList.setAdapter(adapter);
            commentCount = comments.size();
            postStatsStore.updateComment(new PostComment(postId, comments.size()));
        }
    }

    /**
     * Called when server has responded with comment likes
     *
     * @param result String
     */
    private void handleCommentLikesResponse(String result) {
        if (result != null && !result.isEmpty()) {
            JsonServerCommentLikesResponse response = JsonParser.parseCommentLikesResponse(result);
            if (response != null) {
                likeTimestampStore.saveTime(postId, "LIKES_TIME", response.getTime());
                // Got new updates. Parse & update
                List<CommentLike> commentLikes = response.getCommentLikes();
                if (!commentLikes.isEmpty()) {
                    // got comment likes. Update the storage
                    commentStore.updateLikeCounts(commentLikes);
                    showComments();
                }
            }
        }
    }

    /**
     * Called when server has responded with a new add comment result
     *
     * @param result String
     */
    private void handleAddCommentResponse(String result) {
        if (!result.isEmpty()) {
            messageField.getText().clear();
            replyCommentId = 0;
            // Dismiss the keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(messageField.getWindowToken(), 0);
            }
            if (!result.contains("\"till_datetime\"")) {
                // Still saved the message, now save update the comments to show newly
                // added comment.
                showMessage(getString(R.string.add_comment_thanks));
                handleCommentsResponse(result);
            } else {
                String dateText = DateUtil.formatTimestamp(JsonParser.parseCommentBan(result).getTillDatetime());
                showDialogMessage(getString(R.string.add_comment_ban, dateText));
            }
        }
    }

    /**
     * Shows the account selection activity.
     *
     * @param action String
     */
    private void selectAccount(String action) {
        Intent intent = new Intent(getApplicationContext(), SelectAccountActivity.class);
        intent.putExtra("accountRequest", action);
        startActivityForResult(intent, REQUEST_CODE_SELECT_ACCOUNT_FOR_COMMENT);
    }

    /**
     * Called when server has responded with complaint result
     *
     * @param result String
     */
    private void handleComplaintResponse(String result) {
        if (!result.isEmpty()) {
            // Show dialog
            showDialogMessage(getString(R.string.complaint_sent));
        }
    }

    private void handleLikeResponse(String result) {
        if (result != null && !result.isEmpty()) {
            commentStore.setLiked(Long.valueOf(result), true);
        }
    }

    private void handleDislikeResponse(String result) {
        if (result != null && !result.isEmpty()) {
            commentStore.setLiked(Long.valueOf(result), false);
        }
    }

    /**
     * Adds like for the comment
     *
     * @param commentId long
     */
    public void likeComment(long commentId) {
        showMessage(getString(R.string.msg_like));
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("app_id", appId));
        params.add(new Pair<>("post_id", String.valueOf(postId)));
        params.add(new Pair<>("comment_id", String.valueOf(commentId)));
        sendRequest(ApiUrls.getLikeCommentUrl(), ApiMethod.LIKE_COMMENT, params, null);
    }

    /**
     * Shows comment action dialog
     *
     * @param comment Comment
     */
    public void showCommentOptions(final Comment comment) {
        if (!isFinishing()) {
            final CharSequence[] options = {
                    getString(R.string.comment_action_reply),
                    getString(R.string.comment_action_profile),
                    getString(R.string.complaint_action)
            };
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, options);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: // reply
                                    prefillReply(comment.getUserId(), comment.getId());
                                    break;
                                case 1: // goto profile
                                    openProfile(comment.getUserId());
                                    break;
                                case 2: // complaint
                                    showComplaintDialog(comment.getId(), comment.getUserId());
                                    break;
                            }
                            dialog.dismiss();
                        }
                    });
            builder.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            if (isFinishing()) {
                dialog.dismiss();
            } else {
                dialog.show();
            }
        }
    }

    @Override
    public void onRequestResult(ApiMethod method, String result) {
        switch (method) {
            case GET_COMMENTS:
                handleCommentsResponse(result);
                break;
            case ADD_COMMENT:
                handleAddCommentResponse(result);
                break;
            case GET_COMMENTS_LIKES:
                handleCommentLikesResponse(result);
                break;
            case COMPLAINT_USER:
                handleComplaintResponse(result);
                break;
            case LIKE_COMMENT:
                handleLikeResponse(result);
                break;
            case DISLIKE_COMMENT:
                handleDislikeResponse(result);
                break;
        }
    }

    /**
     * Reduces like count for the comment
     *
     * @param commentId long
     */
    public void dislikeComment(long commentId) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("app_id", appId));
        params.add(new Pair<>("post_id", String.valueOf(postId)));
        params.add(new Pair<>("comment_id", String.valueOf(commentId)));
        params.add(new Pair<>("dislike", "1"));
        sendRequest(ApiUrls.getLikeCommentUrl(), ApiMethod.DISLIKE_COMMENT, params, null);
    }

    /**
     * Opens the user profile screen.
     *
     * @param userId Long
     */
    public void openProfile(long userId) {
        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
        intent.putExtra("user_profile_id", userId);
        startActivity(intent);
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("post_id", postId);
        result.putExtra("comment", commentCount);
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_ACCOUNT_FOR_COMMENT) {
            if (resultCode == RESULT_OK && data.getBooleanExtra("accountSelected", false)) {
                // Try the comment now
                switch (data.getStringExtra("accountRequest") != null ? data.getStringExtra("accountRequest") : "") {
                    case "comment":
                        sendComment(sessionManager.loadProfile(), pendingCommentText, replyCommentId);
                        break;
                    case "complaint":
                        sendComplaint(sessionManager.loadProfile(), complaintCommentId, complaintUserId);
                        break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments);
        CacheManager dbService = new CacheManager(getApplicationContext());
        commentStore = dbService.getCommentDao();
        postStatsStore = dbService.getPostDao();
        likeTimestampStore = dbService.getPostTimeDao();
        userStore = dbService.getUserProfileDao();
        // Find the views
        commentsList = (ListView) findViewById(R.id.comments_view);
        noCommentsLabel = (TextView) findViewById(R.id.label_no_comments);
        messageField = (EditText) findViewById(R.id.message_text);
        messageField.setFilters(createInputFilters());
        messageField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        messageField.setSingleLine(false);
        messageField.setMaxLines(5);
        sendButton = (ImageButton) findViewById(R.id.btn_send_message);
        sendButton.setEnabled(false);
        backButton = (ImageView) findViewById(R.id.navigation_back);
        reloadButton = (ImageView) findViewById(R.id.comments_reload);
        // get the arguments
        Intent i = getIntent();
        appId = i.getStringExtra("app_id");
        postId = i.getLongExtra("post_id", 0);
        // get the current user
        sessionManager = new ProfileStore(getApplicationContext());
        // Find the brief view and thumbnail
        TextView brief = (TextView) findViewById(R.id.comment_brief);
        ImageView imgContent = (ImageView) findViewById(R.id.comment_image);
        // Get the image provided for us
        byte[] imageData = i.getByteArrayExtra("image");
        if (imageData != null && imageData.length > 0) {
            Bitmap image = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            imgContent.setImageBitmap(image);
        } else {
            imgContent.setVisibility(View.GONE);
        }
        String briefText = i.getStringExtra("brief");
        if (briefText != null && !briefText.isEmpty()) {
            brief.setText(briefText);
        } else {
            brief.setVisibility(View.GONE);
        }
        // Show the cached comments
        showComments();
        // Load comment likes
        loadCommentLikes();
        // Load latest comments
        loadComments();
        // Set up the listeners
        setupListeners();
    }
}
