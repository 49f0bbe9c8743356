/*
 * Lets the signed-in user view and edit a profile (username, gender, avatar) and two local display
 * settings. On start it shows the profile cached in ProfileStore, or opens account selection when
 * none is stored. It then fetches a fresh copy from the server, and the response comes back
 * through onRequestResult into parseProfileResponse. Edits go into the fields gender, avatarKey
 * and the views, and each real change enables the save button. Saving posts the profile to the
 * server and stores the switch values locally. finish hands reloadPosts back to the caller.
 */
package com.telrarex.vkapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.telrarex.api.ApiUrls;
import com.telrarex.vkapp.activity.SelectAccountActivity;
import com.telrarex.vkapp.activity.SubscriptionActivity;
import com.telrarex.vkapp.adapter.AvatarAdapter;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.model.avatar.LibraryAvatar;
import com.telrarex.vkapp.util.ApiMethod;
import com.telrarex.vkapp.util.AvatarLoader;
import com.telrarex.vkapp.util.GenderColors;
import com.telrarex.vkapp.util.GravatarUtils;
import com.telrarex.vkapp.util.InputFilters;
import com.telrarex.vkapp.util.JsonParser;
import com.telrarex.vkapp.util.ProfileStore;
import com.vdurmont.emoji.EmojiParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Relies on helpers inherited from SubscriptionActivity (sendRequest, sendPendingOrder,
 * requestSubscription, showMessage, onRequestResult) for network calls and subscription handling.
 */
public class MyProfileActivity extends SubscriptionActivity {
    private TextView titleView;
    private ImageView backView;
    private TextView emailView;
    private ImageView avatarView;
    private EditText usernameView;
    private TextView genderView;
    private Switch largeTextSwitch;
    private Switch disableGifSwitch;
    private Button saveButton;
    /**
     * Username as last shown from a profile, with EmojiParser's aliases turned into Unicode; the
     * text watcher compares the edit box against it to decide whether the name was changed.
     */
    private String originalUsername;

    /**
     * Gender code in use: 1 shows the male label, 2 the female label, and any other value "not
     * selected". It also decides which avatars the library dialog offers.
     */
    private byte gender;
    /**
     * Starts as the default avatar key, so the equals call in setAvatarKey always has a non-null
     * receiver; setAvatarKey only ever replaces it with a non-null key.
     */
    private String avatarKey = AvatarLoader.defaultAvatar().getKey();

    /**
     * Read from the "app_id" extra and passed on to the subscription calls after a profile is
     * known.
     */
    private String appId;
    private ProfileStore profileStore;
    /**
     * Becomes true only when a save changes the stored GIF setting; finish reports it so the
     * caller knows to reload posts.
     */
    private boolean reloadPosts;

    @Override
    public void finish() {
        // Every way out of this screen ends here, so the caller always gets RESULT_OK with a
        // "reload_posts" extra, including after a cancelled account selection.
        Intent intent = new Intent();
        intent.putExtra("reload_posts", reloadPosts);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);
        appId = getIntent().getStringExtra("app_id");

        profileStore = new ProfileStore(getApplicationContext());

        titleView = (TextView) findViewById(R.id.my_profile_title);
        backView = (ImageView) findViewById(R.id.navigation_back);
        emailView = (TextView) findViewById(R.id.my_profile_email);
        avatarView = (ImageView) findViewById(R.id.my_profile_avatar);
        usernameView = (EditText) findViewById(R.id.my_profile_username);
        // Filters are installed before loadProfile runs; TextView.setText also passes text through
        // them, so a loaded username is cut to 30 characters as well.
        usernameView.setFilters(createUsernameFilters());
        genderView = (TextView) findViewById(R.id.my_profile_gender);
        largeTextSwitch = (Switch) findViewById(R.id.my_profile_large_text_size);
        disableGifSwitch = (Switch) findViewById(R.id.my_profile_disable_gif);
        saveButton = (Button) findViewById(R.id.my_profile_save_btn);

        // Loading runs before setupListeners, so showProfile's setText does not reach the text
        // watcher on first display.
        loadProfile();
        setupListeners();
    }

    private void setupListeners() {
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Reopens account selection with the same request code that loadProfile uses, so
        // onActivityResult handles both cases in one place.
        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request code for account selection
                startActivityForResult(new Intent(getApplicationContext(), SelectAccountActivity.class),
                        20180311);
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAvatarChooser();
            }
        });

        usernameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Save is enabled only when the text differs from originalUsername and is not
                // empty. Going back to the original text leaves the button as it is. Example with
                // original "Ann": typing "Anna" enables it, clearing to "" disables it, and
                // retyping "A", "An", "Ann" enables it at "A" and keeps it enabled.
                if (usernameView.getText() != null && !originalUsername.equals(usernameView.getText().toString())) {
                    if (usernameView.getText().toString().isEmpty()) {
                        saveButton.setEnabled(false);
                    } else {
                        saveButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderDialog();
            }
        });

        largeTextSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener runs after the toggle, so isChecked is the new state. Save is
                // enabled when that state differs from the stored one, and toggling back does not
                // disable it again.
                if (profileStore.isLargeTextSize() != largeTextSwitch.isChecked()) {
                    saveButton.setEnabled(true);
                }
            }
        });

        disableGifSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profileStore.isDisableGif() != disableGifSwitch.isChecked()) {
                    saveButton.setEnabled(true);
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile sent is built from what is on screen: the email label, the edited
                // name and the gender and avatarKey fields. The large-text setting is stored at
                // once, and the "saved" message is shown in this click, not in the response
                // handler.
                updateProfile(new Profile(emailView.getText().toString(), usernameView.getText().toString(), gender,
                        avatarKey));
                profileStore.setLargeTextSize(largeTextSwitch.isChecked());
                showMessage(getString(R.string.my_profile_saved));

                // The GIF setting is written only when it actually changed, and only then is the
                // caller asked to reload posts.
                if (profileStore.isDisableGif() != disableGifSwitch.isChecked()) {
                    profileStore.setDisableGif(disableGifSwitch.isChecked());
                    reloadPosts = true;
                }
            }
        });
    }

    /**
     * Without a stored profile the only step is account selection. Otherwise the cached copy is
     * shown first, then refreshed from the server, the switches are set from stored settings, and
     * any pending order is sent for this appId.
     */
    private void loadProfile() {
        Profile profile = profileStore.loadProfile();
        if (profile == null) {
            startActivityForResult(new Intent(getApplicationContext(), SelectAccountActivity.class),
                    20180311);
        } else {
            showProfile(profile);
            fetchProfile(profile.getEmail());
            largeTextSwitch.setChecked(profileStore.isLargeTextSize());
            disableGifSwitch.setChecked(profileStore.isDisableGif());
            sendPendingOrder(appId, profile);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20180311) {
            if (resultCode == RESULT_OK) {
                Profile profile = profileStore.loadProfile();
                if (data.getBooleanExtra("accountSelected", false)) {
                    showProfile(profile);
                    fetchProfile(profile.getEmail());
                    requestSubscription(appId, profile);
                    return;
                } else {
                    if (profile != null) {
                        return;
                    }
                }
            }
            finish();
        }
    }

    @Override
    public void onRequestResult(ApiMethod method, String response) {
        // Fetch and update both answer with a profile and are parsed the same way; any other
        // method is left to the superclass.
        switch (method) {
            case GET_PROFILE:
            case UPDATE_PROFILE:
                parseProfileResponse(response);
                break;
            default:
                super.onRequestResult(method, response);
                break;

        }
    }

    private void fetchProfile(String email) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("email", email));
        // Every profile request carries a "key" built from the email by ProfileStore.sha256Token,
        // alongside the email itself.
        params.add(new Pair<>("key", ProfileStore.sha256Token(email)));
        postRequest(ApiUrls.getProfileUrl(), ApiMethod.GET_PROFILE,
                params, getString(R.string.my_profile_loading_label));
    }

    private void updateProfile(Profile profile) {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("email", profile.getEmail()));
        params.add(new Pair<>("username", profile.getUsername()));
        params.add(new Pair<>("gender", String.valueOf(profile.getGender())));
        params.add(new Pair<>("avatar_key", profile.getAvatarKey()));
        params.add(new Pair<>("key", ProfileStore.sha256Token(profile.getEmail())));
        postRequest(ApiUrls.getUpdateProfileUrl(), ApiMethod.UPDATE_PROFILE, params,
                getString(R.string.my_profile_updating_label));
    }

    /**
     * Single path for both profile calls; the label is the text passed to sendRequest for the
     * request in progress.
     */
    private void postRequest(String url, ApiMethod method, List<Pair<String, String>> params, String label) {
        sendRequest(this, url, method, params, label);
    }

    /**
     * Usernames are limited to 30 characters and also run through the no-quotes and no-surrogates
     * filters from InputFilters.
     */
    private static InputFilter[] createUsernameFilters() {
        return new InputFilter[]{
                new InputFilter.LengthFilter(30),
                InputFilters.noQuotesFilter(),
                InputFilters.noSurrogatesFilter()
        };
    }

    /**
     * A response counts only if it parses to a profile with a non-empty email; otherwise it is
     * ignored with no message. An accepted profile replaces the cached one, and save is disabled
     * because the screen now matches the server.
     */
    private void parseProfileResponse(String response) {
        Profile profile = JsonParser.parseProfile(response);
        if (profile != null && profile.getEmail() != null && !profile.getEmail().isEmpty()) {
            profileStore.saveProfile(profile);
            showProfile(profile);
            saveButton.setEnabled(false);
        }
    }

    /**
     * Order matters. originalUsername is set before setText, so the watcher sees equal text and
     * leaves save alone. The gender field is set before setGender, so loading is not counted as an
     * edit.
     */
    private void showProfile(Profile profile) {
        emailView.setText(profile.getEmail());
        originalUsername = EmojiParser.parseToUnicode(profile.getUsername());
        usernameView.setText(originalUsername);
        gender = profile.getGender();
        setGender(profile.getGender());
        setAvatarKey(profile.getAvatarKey());
    }

    /**
     * Item 0 opens the avatar library and item 1 the Gravatar dialog. Each gets this chooser
     * dialog so it can close it once an avatar is picked.
     */
    private void showAvatarChooser() {
        if (!isFinishing()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.my_profile_select_avatar_title));
            final ListView listView = new ListView(this);
            List<String> actions = Arrays.asList(getString(R.string.my_profile_select_avatar_library),
                    getString(R.string.my_profile_select_avatar_gravatar));
            ArrayAdapter<String> itemsAdapter =
                    new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, actions);
            listView.setAdapter(itemsAdapter);
            builder.setView(listView);

            builder.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            final AlertDialog dialog = builder.create();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            showAvatarLibrary(dialog);
                            break;
                        case 1:
                            showGravatarDialog(dialog);
                            break;
                        default:
                            dialog.dismiss();
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * The dialog parameter is the chooser that opened this library, so a pick can close both.
     */
    private void showAvatarLibrary(final AlertDialog dialog) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.my_profile_select_avatar_title));

            View content = LayoutInflater.from(this).inflate(R.layout.my_profile_dialog_library, null);
            builder.setView(content);

            final List<LibraryAvatar> avatars = new ArrayList<>();

            // Gender 1 or 2 narrows the list to that gender's avatars. Any other value shows all
            // library avatars sorted by resource id. The sort works on this new list, so
            // AvatarLoader.libraryAvatars keeps its own order.
            if (gender == 1) {
                avatars.addAll(AvatarLoader.avatarsByGender((byte) 1));
            } else if (gender == 2) {
                avatars.addAll(AvatarLoader.avatarsByGender((byte) 2));
            } else {
                avatars.addAll(AvatarLoader.libraryAvatars);
                Collections.sort(avatars, new Comparator<LibraryAvatar>() {
                    @Override
                    public int compare(LibraryAvatar left, LibraryAvatar right) {
                        return left.getResourceId().compareTo(right.getResourceId());
                    }
                });
            }

            GridView gridView = (GridView) content.findViewById(R.id.avatar_library_gridview);
            AvatarAdapter avatarAdapter = new AvatarAdapter(this, avatars);
            gridView.setAdapter(avatarAdapter);

            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            final AlertDialog avatarDialog = builder.create();

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Position indexes the same list that was given to the adapter. Picking closes
                    // both the library and the chooser that opened it.
                    setAvatarKey(avatars.get(position).getKey());
                    dialog.dismiss();
                    avatarDialog.dismiss();
                }
            });

            avatarDialog.show();
        }
    }

    private void showGenderDialog() {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.my_profile_select_gender_title));
            final ListView listView = new ListView(this);
            // Labels are placed at indexes 0, 1 and 2 so that a clicked position, cast to byte, is
            // the gender code setGender expects.
            List<String> genders = new ArrayList<>();
            genders.add(0, getString(R.string.my_profile_gender_not_selected_label));
            genders.add(1, getString(R.string.my_profile_gender_male_label));
            genders.add(2, getString(R.string.my_profile_gender_female_label));
            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, genders);
            listView.setAdapter(itemsAdapter);
            builder.setView(listView);

            // Cancel and back-out both close the screen if no profile is stored yet; the button
            // dismisses the dialog by itself.
            builder.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishIfNoProfile();
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finishIfNoProfile();
                }
            });

            final AlertDialog dialog = builder.create();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    setGender((byte) position);
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Reads the store again instead of a field, so a profile saved meanwhile keeps the screen
     * open.
     */
    private void finishIfNoProfile() {
        if (profileStore.loadProfile() == null) {
            this.finish();
        }
    }

    /**
     * Save is enabled only when the code actually changes. The label and its colour from
     * GenderColors are refreshed on every call, so showProfile can use this just to draw the
     * stored value.
     */
    private void setGender(byte gender) {
        if (this.gender != gender) {
            this.gender = gender;
            saveButton.setEnabled(true);
        }
        if (1 == gender) {
            genderView.setText(getString(R.string.my_profile_gender_male_label));
        } else if (2 == gender) {
            genderView.setText(getString(R.string.my_profile_gender_female_label));
        } else {
            genderView.setText(getString(R.string.my_profile_gender_not_selected_label));
        }
        genderView.setTextColor(ResourcesCompat.getColor(getResources(), GenderColors.colorForGender(gender), null));
    }

    /**
     * A null key leaves avatarKey and the save button unchanged but is still passed to loadAvatar.
     * Example: current key "a", new key "b" sets the field and enables save; passing "a" again
     * only reloads the image.
     */
    private void setAvatarKey(String avatarKey) {
        if (!this.avatarKey.equals(avatarKey) && avatarKey != null) {
            this.avatarKey = avatarKey;
            saveButton.setEnabled(true);
        }
        AvatarLoader.loadAvatar(this, avatarView, avatarKey, true, true);
    }

    /**
     * The preview is loaded under the key GravatarUtils derives from the shown email. One listener
     * serves all three buttons and always dismisses this dialog. Only the positive button also
     * closes the parent chooser, and it stores the hash only if the preview reports itself as a
     * Gravatar, falling back to the default avatar otherwise. The neutral button opens
     * gravatar.com and leaves the avatar unchanged.
     */
    private void showGravatarDialog(final AlertDialog parent) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.my_profile_select_avatar_title));

            View content = LayoutInflater.from(this).inflate(R.layout.my_profile_dialog_gravatar, null);
            builder.setView(content);

            final String email = emailView.getText().toString();

            TextView gravatarTextView = (TextView) content.findViewById(R.id.gravatar_text);
            gravatarTextView.setText(getString(R.string.my_profile_gravatar_avatar_description, email));

            final ImageView avatarImage = (ImageView) content.findViewById(R.id.gravatar_avatar_image);
            final String hash = GravatarUtils.toGravatarKey(email);

            AvatarLoader.loadAvatar(this, avatarImage, hash, true, true);

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        case AlertDialog.BUTTON_POSITIVE:
                            setAvatarKey(isGravatar(avatarImage) ? hash : AvatarLoader.defaultAvatar().getKey());
                            parent.dismiss();
                            break;
                        case AlertDialog.BUTTON_NEUTRAL:
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://gravatar.com/")));
                            break;
                        case AlertDialog.BUTTON_NEGATIVE:
                            break;
                    }
                    dialogInterface.dismiss();
                }
            };

            builder.setPositiveButton(R.string.my_profile_select_avatar, listener);
            builder.setNeutralButton(R.string.my_profile_select_avatar_change_gravatar, listener);
            builder.setNegativeButton(R.string.dialog_cancel, listener);

            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Reads the preview's content description. String.valueOf turns a null description into
     * "null", so this returns false rather than throwing, and true only for exactly "gravatar".
     */
    private boolean isGravatar(ImageView avatarImage) {
        return "gravatar".equals(String.valueOf(avatarImage.getContentDescription()));
    }
}
