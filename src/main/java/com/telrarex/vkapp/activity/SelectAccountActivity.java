/*
 * Lets the user pick a Google account, stores a profile derived from its e-mail, and returns to
 * the caller. On API 23 and above it launches the Play Services account picker and handles the
 * answer in onActivityResult. Below that, it lists accounts of the two Google types from
 * AccountManager in its own dialog. Every path ends in the overridden finish(), which returns
 * RESULT_OK with the accountSelected flag and the caller's accountRequest, so the caller tells
 * success by the flag rather than the result code.
 */
package com.telrarex.vkapp.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.common.AccountPicker;
import com.telrarex.vkapp.R;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.util.ProfileStore;

import java.util.ArrayList;
import java.util.List;

public class SelectAccountActivity extends Activity {

    /**
     * Matches the picker's answer in onActivityResult.
     */
    private static final int REQUEST_CODE_ACCOUNT_PICKER = 20180311;

    /**
     * Stays false unless saveProfile runs, so a cancel reports no selection.
     */
    private boolean accountSelected;
    private ProfileStore profileStore;
    private String accountRequest;

    private void loadAccounts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Offers accounts of both types, and the true argument prompts even when only one
            // account exists.
            Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                    new String[]{"com.google", "com.google.android.legacyimap"},
                    true, null, null, null, null);
            startActivityForResult(intent, REQUEST_CODE_ACCOUNT_PICKER);
        } else {
            List<String> result = new ArrayList<String>();
            AccountManager am = (AccountManager) AccountManager.get(this);

            // Collects standard Google account names first, then legacy IMAP ones. An empty result
            // still opens a dialog, with an empty list.
            for (Account account : am.getAccountsByType("com.google")) {
                result.add(account.name);
            }
            for (Account account : am.getAccountsByType("com.google.android.legacyimap")) {
                result.add(account.name);
            }
            showAccountDialog(result);
        }
    }

    /**
     * Persists the profile and sets the flag before finish(), so the result reports
     * accountSelected as true.
     */
    private void saveProfile(Profile profile) {
        profileStore.saveProfile(profile);
        accountSelected = true;
        finish();
    }

    private void showAccountDialog(final List<String> values) {
        // Skips the dialog when the activity is already closing.
        if (!isFinishing()) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.my_profile_select_account_title));
            final ListView listView = new ListView(this);
            listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, values));
            builder.setView(listView);
            // The positive button acts as cancel; its dismissal then reaches finish() through the
            // dismiss listener.
            builder.setPositiveButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            // Every way of closing the dialog, whether cancel, selection or back, ends the
            // activity.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
            final android.app.AlertDialog dialog = builder.create();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Builds the profile from the chosen e-mail and saves it before the dialog is
                    // dismissed.
                    saveProfile(profileStore.parseProfileFromEmail(values.get(position)));
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("accountSelected", accountSelected);
        intent.putExtra("accountRequest", accountRequest);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ACCOUNT_PICKER:
                if (resultCode == Activity.RESULT_OK) {
                    String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    saveProfile(profileStore.parseProfileFromEmail(email));
                } else {
                    // A cancelled picker finishes with accountSelected still false.
                    finish();
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before loadAccounts so that finish() can return it on every path.
        this.accountRequest = getIntent().getStringExtra("accountRequest");
        this.profileStore = new ProfileStore(getApplicationContext());
        loadAccounts();
    }
}
