package com.my.target;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.TextureView;

import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.my.target.common.models.VideoData;

public class VideoPlayer implements com.google.android.exoplayer2.u.a {

    private final Timer timer = Timer.create(200);
    private final Context context;
    private final com.google.android.exoplayer2.ab player;
    private final ProgressTask progressTask;
    private com.google.android.exoplayer2.source.l source;
    private VideoData videoData;
    private boolean started;
    private boolean paused;
    private VideoPlayerListener listener;

    private VideoPlayer(@NonNull Context context) {
        this(context, h_2.a(context, new DefaultTrackSelector()), new ProgressTask());
    }

    VideoPlayer(@NonNull Context context, @NonNull com.google.android.exoplayer2.ab player, @NonNull ProgressTask progressTask) {
        this.context = context;
        this.player = player;
        this.progressTask = progressTask;

        player.a(this);
        progressTask.setPlayer(player);
    }

    @NonNull
    public static VideoPlayer create(@NonNull Context context) {
        return new VideoPlayer(context);
    }

    public void seekTo(long position) {
        player.a(position);
    }

    public void play(@NonNull final Uri uri, @NonNull TextureView textureView) {
        paused = false;
        if (listener != null) {
            listener.onReset();
        }

        player.a(textureView);

        if (!started) {
            source = MediaSourceFactory.createSource(uri, context);
            player.a(source);
        }
        player.a(true);
    }

    public void playVideo(@NonNull VideoData videoData, @NonNull TextureView textureView) {
        this.videoData = videoData;
        paused = false;
        if (listener != null) {
            listener.onReset();
        }

        player.a(textureView);

        if (this.videoData != videoData || !started) {
            source = MediaSourceFactory.createSourceForVideo(videoData, context);
            player.a(source);
        }
        player.a(true);
    }

    public void setListener(@Nullable VideoPlayerListener listener) {
        this.listener = listener;
        progressTask.setListener(listener);
    }

    @Nullable
    public VideoData getVideoData() {
        return videoData;
    }

    public void duck() {
        player.a(0.2f);
    }

    public void mute() {
        player.a(0.0f);
        if (listener != null) {
            listener.onVolumeChanged(0);
        }
    }

    public void unmute() {
        player.a(1.0f);
        if (listener != null) {
            listener.onVolumeChanged(1);
        }
    }

    public void destroy() {
        videoData = null;
        started = false;
        paused = false;
        player.a((TextureView) null);
        player.p();
        player.c();
        player.b(this);
        timer.removeTask(progressTask);
    }

    // returns duration in seconds
    public float getDuration() {
        return player.f() / 1000L;
    }

    // milliseconds
    public long getPosition() {
        return player.g();
    }

    public boolean isMuted() {
        return player.d() == 0;
    }

    public boolean isPaused() {
        return started && paused;
    }

    public boolean isPlaying() {
        return started && !paused;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        //do nothing
    }

    @Override
    public void onPlaybackParametersChanged(@NonNull com.google.android.exoplayer2.t playbackParameters) {
        //do nothing
    }

    @Override
    public void onPlayerError(@NonNull f_2 playbackException) {
        paused = started = false;

        if (listener != null) {
            String message = playbackException.getMessage();
            if (message == null) {
                message = "Unknown video error";
            }
            listener.onError(message);
        }
        player.c();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // ready
            case 3:
                if (playWhenReady) {
                    if (listener != null) {
                        listener.onStarted();
                    }

                    if (!started) {
                        started = true;
                    } else if (paused) {
                        paused = false;
                        if (listener != null) {
                            listener.onResumed();
                        }
                    }
                    timer.addTask(progressTask);
                } else {
                    if (!paused) {
                        if (listener != null) {
                            paused = true;
                            listener.onPaused();
                        }
                    }
                    timer.removeTask(progressTask);
                }
                break;
            // ended
            case 4:
                paused = started = false;
                float duration = player.f() / 1000f;
                if (listener != null) {
                    listener.onProgress(duration, duration);
                    listener.onComplete();
                }
                timer.removeTask(progressTask);
                break;
            // idle
            case 1:
                if (started) {
                    started = false;

                    if (listener != null) {
                        listener.onStopped();
                    }
                }
                timer.removeTask(progressTask);
                break;
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        //do nothing
    }

    public void onRepeatModeChanged(int repeatMode) {
        //do nothing
    }

    @Override
    public void onSeekProcessed() {
        //do nothing
    }

    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        //do nothing
    }

    @Override
    public void onTimelineChanged(@NonNull com.google.android.exoplayer2.ac timeline, @Nullable Object manifest, int reason) {
        //do nothing
    }

    @Override
    public void onTracksChanged(@NonNull TrackGroupArray trackGroups, @NonNull com.google.android.exoplayer2.trackselection.f trackSelections) {
        //do nothing
    }

    public void pause() {
        if (started) {
            if (!paused) {
                player.a(false);
            }
        }
    }

    public void resume() {
        if (started) {
            player.a(true);
        } else {
            if (source != null) {
                player.a(source, true, true);
            }
        }
    }

    public void setVolume(float volume) {
        player.a(volume);
        if (listener != null) {
            listener.onVolumeChanged(volume);
        }
    }

    public void stop() {
        player.p();
    }

    void setPaused(boolean paused) {
        this.paused = paused;
    }

    void setStarted(boolean started) {
        this.started = started;
    }

    public interface VideoPlayerListener {
        void onError(@NonNull String message);

        void onProgress(float seconds, float duration);

        void onComplete();

        void onStarted();

        void onPaused();

        void onResumed();

        void onStopped();

        void onReset();

        void onVolumeChanged(float volume);
    }

    public static class ProgressTask implements Runnable {
        private com.google.android.exoplayer2.ab player;
        private VideoPlayerListener listener;

        void setPlayer(com.google.android.exoplayer2.ab player) {
            this.player = player;
        }

        void setListener(VideoPlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if ((listener != null) && (player != null)) {
                float timeSeconds = player.g() / 1000f;
                float durationSeconds = player.f() / 1000f;
                listener.onProgress(timeSeconds, durationSeconds);
            }
        }
    }
}
