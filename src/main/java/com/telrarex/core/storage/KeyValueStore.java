package com.telrarex.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyValueStore {

    private SharedPreferences preferences;

    public KeyValueStore(Context context) {
        preferences = context.getSharedPreferences("key_value_store", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return preferences.getString(key, "");
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
