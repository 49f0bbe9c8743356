// Stand-in for the myTarget SDK's Timer: runs its tasks every period on the main looper while it has any.
package com.my.target;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.Set;

public final class Timer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<Runnable> tasks = new LinkedHashSet<>();
    private final long periodMillis;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (Runnable task : tasks.toArray(new Runnable[0])) {
                task.run();
            }
            if (!tasks.isEmpty()) {
                handler.postDelayed(this, periodMillis);
            }
        }
    };

    private Timer(long periodMillis) {
        this.periodMillis = periodMillis;
    }

    @NonNull
    public static Timer create(long periodMillis) {
        return new Timer(periodMillis);
    }

    public void addTask(@NonNull Runnable task) {
        if (tasks.add(task) && tasks.size() == 1) {
            handler.postDelayed(tick, periodMillis);
        }
    }

    public void removeTask(@NonNull Runnable task) {
        if (tasks.remove(task) && tasks.isEmpty()) {
            handler.removeCallbacks(tick);
        }
    }
}
