// Stand-in for the myTarget SDK's Parser: turns the ad server's JSON answer into an AdResponse.
package com.my.target;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Parser<T extends AdResponse> {

    @Nullable
    public abstract T parse(@NonNull String response, @NonNull AdRequest request, @Nullable T responseIn, @NonNull AdSettings adSettings, @NonNull Context context);

    @Nullable
    protected JSONObject parseJson(@NonNull String response, @NonNull Context context) {
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            Logger.log("Invalid json: " + e.getMessage());
            return null;
        }
    }
}
