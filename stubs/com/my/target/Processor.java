// Stand-in for the myTarget SDK's Processor: works on a parsed AdResponse before it is handed out.
package com.my.target;

import android.content.Context;
import android.support.annotation.NonNull;

public abstract class Processor<T extends AdResponse> {

    @NonNull
    public abstract T process(@NonNull T adResponse, @NonNull AdSettings adSettings, @NonNull Context context);
}
