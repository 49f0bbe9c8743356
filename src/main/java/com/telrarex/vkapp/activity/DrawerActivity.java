/*
 * Adds a side menu to the server-request base activity, opened and closed from several places. The
 * visibility of menuLayout is the only open or closed state: toggleMenu flips it, and it is called
 * from menu item taps, taps on the overlay, the hardware menu key, the action-bar item and the
 * back button. Each menu item closes the menu and then calls an empty hook method that subclasses
 * override. The three list choices (all posts, favorites, my likes) also mark the active one by
 * painting its label in the main color and the other two white. initViews must run after a layout
 * holding these ids is set, because every field starts null and toggleMenu reads them.
 */
package com.telrarex.vkapp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.telrarex.core.storage.AppSharer;
import com.telrarex.core.storage.PanelAnimator;
import com.telrarex.core.storage.StoreOpener;
import com.telrarex.vkapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity with a drawer menu.
 */
public class DrawerActivity extends ServerRequestActivity {
    /**
     * Full-screen overlay behind the panel; its visibility decides whether toggleMenu opens or
     * closes.
     */
    private LinearLayout menuLayout;
    private LinearLayout menuPanel;
    private TextView allPostsView;
    private TextView favoritesView;
    private TextView myLikesView;
    /**
     * Resolved from R.color.main_color in initViews and used to mark the active list choice.
     */
    private int selectedColor;

    /**
     * Android does not deliver clicks to a GONE view, so this listener only fires while the menu
     * is open, and a tap outside the panel closes it.
     */
    private void setupMenuToggle() {
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
    }

    /**
     * Closing sets both views to GONE at once, with no animation. Opening makes only the overlay
     * visible here and hands the panel to PanelAnimator.animate, so the panel is always hidden
     * when an opening starts.
     */
    private void toggleMenu() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
            menuPanel.setVisibility(View.GONE);
        } else {
            menuLayout.setVisibility(View.VISIBLE);
            PanelAnimator.animate(menuPanel);
        }
    }

    /**
     * Returns early when the activity is finishing, so that no dialog is attached to a window that
     * is going away.
     */
    private void showInfoDialog() {
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.menu_item_info));
        final ListView storeDialogView = new ListView(this);
        final List<String> items = new ArrayList<>();
        // The order of the items is the contract with the switch in the item listener below:
        // position 0 opens the store page, 1 shares and 2 opens the privacy page. Reordering the
        // items means changing both places.
        items.add(0, getString(R.string.menu_item_open_google_play));
        items.add(1, getString(R.string.menu_item_share_app));
        items.add(2, getString(R.string.menu_item_privacy));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, items);
        storeDialogView.setAdapter(adapter);
        builder.setView(storeDialogView);
        builder.setIcon(R.drawable.menu_about);
        builder.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog1, int witch) {
                dialog1.dismiss();
            }
        });
        // The dialog is built before the item listener is set so that the listener can dismiss it
        // after it runs an action.
        final AlertDialog dialog = builder.create();
        final Activity activity = this;
        storeDialogView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        new StoreOpener(appInfo, activity).openStorePage();
                        break;
                    case 1:
                        new AppSharer(activity).share(appInfo.getShareText());
                        break;
                    case 2:
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appmaker.example/privacy.html"));
                        startActivity(intent);
                    default:
                        break;
                }
                // Runs after every tapped row, so the dialog closes whichever action was chosen.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The All posts label starts highlighted, so the default list is marked before the user makes
     * a choice.
     */
    protected void initViews() {
        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        menuPanel = (LinearLayout) findViewById(R.id.menu_panel);
        selectedColor = ResourcesCompat.getColor(getResources(), R.color.main_color, null);
        allPostsView = (TextView) findViewById(R.id.menu_item_all_posts);
        allPostsView.setTextColor(selectedColor);
        favoritesView = (TextView) findViewById(R.id.menu_item_favorites);
        myLikesView = (TextView) findViewById(R.id.menu_item_my_likes);
        // Each list choice closes the menu, calls its hook and then repaints all three labels.
        // Afterwards exactly one of them has selectedColor.
        allPostsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                showAllPosts();
                allPostsView.setTextColor(selectedColor);
                favoritesView.setTextColor(Color.WHITE);
                myLikesView.setTextColor(Color.WHITE);
            }
        });
        favoritesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                showFavorites();
                allPostsView.setTextColor(Color.WHITE);
                favoritesView.setTextColor(selectedColor);
                myLikesView.setTextColor(Color.WHITE);
            }
        });
        myLikesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                showMyLikes();
                allPostsView.setTextColor(Color.WHITE);
                favoritesView.setTextColor(Color.WHITE);
                myLikesView.setTextColor(selectedColor);
            }
        });
        // Search, profile and payment leave the highlight unchanged, because they do not switch
        // the list.
        findViewById(R.id.menu_item_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                openSearch();
            }
        });
        findViewById(R.id.menu_item_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                openProfile();
            }
        });
        findViewById(R.id.menu_item_payment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                openPayment();
            }
        });
        // Updates moves the highlight back to All posts, the same state that initViews sets up.
        findViewById(R.id.menu_item_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                openUpdates();
                allPostsView.setTextColor(selectedColor);
                favoritesView.setTextColor(Color.WHITE);
                myLikesView.setTextColor(Color.WHITE);
            }
        });
        findViewById(R.id.menu_item_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
                showInfoDialog();
            }
        });
        setupMenuToggle();
    }

    /**
     * The hook methods do nothing here, so without an override a menu item only closes the menu.
     */
    public void showAllPosts() {}

    public void showFavorites() {}

    public void showMyLikes() {}

    public void openSearch() {}

    public void openUpdates() {}

    public void openProfile() {}

    public void openPayment() {}

    /**
     * When the menu is open, back closes it and the activity stays.
     */
    @Override
    public void onBackPressed() {
        if (menuLayout.getVisibility() == View.VISIBLE) {
            toggleMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * The hardware menu key toggles the side menu. Returning true consumes the key, so the default
     * handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                toggleMenu();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_action) {
            toggleMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
