/*
 * Shows one cached user's profile. onCreate reads user_profile_id from the launching intent, loads
 * that UserProfile through CacheManager, and fills in the nickname, its gender-based color and the
 * avatar. The title and the back icon both just close the screen. Views are looked up before
 * showProfile runs, since it writes into them.
 */
package com.telrarex.vkapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.telrarex.vkapp.activity.ServerRequestActivity;
import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.model.UserProfile;
import com.telrarex.vkapp.util.AvatarLoader;
import com.telrarex.vkapp.util.GenderColors;
import com.vdurmont.emoji.EmojiParser;

public class ProfileActivity extends ServerRequestActivity {

    private TextView titleView;
    private ImageView backButton;
    private TextView nicknameView;
    private ImageView avatarView;


    private void bindClicks() {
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
    }

    private void showProfile(UserProfile user) {
        // Emoji aliases in the user name are converted to Unicode characters before display.
        nicknameView.setText(EmojiParser.parseToUnicode(user.getUserName()));

        // GenderColors returns a color resource id, which ResourcesCompat resolves to a color with
        // no theme.
        int nicknameColor = GenderColors.colorForGender(user.getGender());

        int newColor = ResourcesCompat.getColor(getResources(), nicknameColor, null);
        nicknameView.setTextColor(newColor);

        AvatarLoader.loadAvatar(this, avatarView, user.getAvatarKey(), true, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        titleView = (TextView) findViewById(R.id.profile_title);
        backButton = (ImageView) findViewById(R.id.navigation_back);
        nicknameView = (TextView) findViewById(R.id.profile_nickname);
        avatarView = (ImageView) findViewById(R.id.profile_avatar);

        // A missing extra yields id 0, which is looked up like any other id.
        long userId = getIntent().getLongExtra("user_profile_id", 0);
        CacheManager cacheManager = new CacheManager(getApplicationContext());
        UserProfile userProfile = cacheManager.getUserProfileDao().findById(userId);
        showProfile(userProfile);

        bindClicks();
    }

}
