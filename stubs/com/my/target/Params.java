// Stand-in for the myTarget SDK's Params: the query parameters a section adds to its ad request.
package com.my.target;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public abstract class Params {

    @NonNull
    protected abstract Map<String, String> getParams(@NonNull AdSettings adSettings, @NonNull Context context);

    public static class ParamsProvider extends Params {

        @NonNull
        @Override
        protected Map<String, String> getParams(@NonNull AdSettings adSettings, @NonNull Context context) {
            return new HashMap<>();
        }
    }
}
