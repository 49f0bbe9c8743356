/*
 * Wraps a SimpleExoPlayer for ad video playback and reports its events to one VideoPlayerListener.
 * play, pause and resume only drive the player's play-when-ready flag or its preparation. The
 * started and paused flags change later, in onPlayerStateChanged, as the player reports ready,
 * ended or idle. While playing, a ProgressTask stays on the timer to push position and duration to
 * the listener, and it is removed in the other states. destroy stops and releases the player and
 * detaches it from the view and the listener.
 */
package com.my.target;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.my.target.common.models.VideoData;

public class VideoPlayer implements Player.EventListener {

    /**
     * The progress task is added while the player is ready and playing, and removed on pause, end,
     * idle and destroy.
     */
    private final Timer timer = Timer.create(200);
    private final Context context;
    private final SimpleExoPlayer player;
    private final ProgressTask progressTask;
    private MediaSource source;
    private VideoData videoData;
    private boolean started;
    private boolean paused;
    private VideoPlayerListener listener;

    private VideoPlayer(@NonNull Context context) {
        this(context, new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector()).build(), new ProgressTask());
    }

    /**
     * create calls this with a player built with a default track selector; the listener and the
     * progress task are attached to the player here.
     */
    VideoPlayer(@NonNull Context context, @NonNull SimpleExoPlayer player, @NonNull ProgressTask progressTask) {
        this.context = context;
        this.player = player;
        this.progressTask = progressTask;

        player.addListener(this);
        progressTask.setPlayer(player);
    }

    @NonNull
    public static VideoPlayer create(@NonNull Context context) {
        return new VideoPlayer(context);
    }

    public void seekTo(long position) {
        player.seekTo(position);
    }

    public void play(@NonNull final Uri uri, @NonNull TextureView textureView) {
        // paused is cleared up front, but started stays unchanged until the player reports ready.
        paused = false;
        if (listener != null) {
            listener.onReset();
        }

        player.setVideoTextureView(textureView);

        // While started, the current preparation is kept and the uri is not used; only the texture
        // view and the play flag are applied.
        if (!started) {
            source = MediaSourceFactory.createSource(uri, context);
            player.prepare(source);
        }
        player.setPlayWhenReady(true);
    }

    public void playVideo(@NonNull VideoData videoData, @NonNull TextureView textureView) {
        paused = false;
        if (listener != null) {
            listener.onReset();
        }

        player.setVideoTextureView(textureView);

        // VideoData is compared by reference, so a different object re-prepares even with the same
        // URL, and the same object re-prepares only when playback has not started.
        if (this.videoData != videoData || !started) {
            this.videoData = videoData;
            source = MediaSourceFactory.createSourceForVideo(videoData, context);
            player.prepare(source);
        }
        player.setPlayWhenReady(true);
    }

    public void setListener(@Nullable VideoPlayerListener listener) {
        this.listener = listener;
        // The progress task shares the listener, so its progress ticks reach the same target as
        // the state events.
        progressTask.setListener(listener);
    }

    @Nullable
    public VideoData getVideoData() {
        return videoData;
    }

    public void duck() {
        // Ducking lowers the volume to 0.2 without notifying the listener, and isMuted stays false
        // because the volume is not 0.
        player.setVolume(0.2f);
    }

    public void mute() {
        player.setVolume(0.0f);
        if (listener != null) {
            listener.onVolumeChanged(0);
        }
    }

    public void unmute() {
        player.setVolume(1.0f);
        if (listener != null) {
            listener.onVolumeChanged(1);
        }
    }

    public void destroy() {
        // Flags are cleared and the texture detached before the player is stopped and released;
        // the listener and the progress task are removed last.
        videoData = null;
        started = false;
        paused = false;
        player.setVideoTextureView((TextureView) null);
        player.stop();
        player.release();
        player.removeListener(this);
        timer.removeTask(progressTask);
    }

    // returns duration in seconds
    public float getDuration() {
        return player.getDuration() / 1000f;
    }

    // milliseconds
    public long getPosition() {
        return player.getCurrentPosition();
    }

    public boolean isMuted() {
        return player.getVolume() == 0;
    }

    public boolean isPaused() {
        // Both isPaused and isPlaying are false until the first ready event sets started.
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
    public void onPlaybackParametersChanged(@NonNull PlaybackParameters playbackParameters) {
        //do nothing
    }

    @Override
    public void onPlayerError(@NonNull ExoPlaybackException playbackException) {
        // Both flags are cleared, a null exception message is replaced with a fixed text, and the
        // player is released.
        paused = started = false;

        if (listener != null) {
            String message = playbackException.getMessage();
            if (message == null) {
                message = "Unknown video error";
            }
            listener.onError(message);
        }
        player.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            // ready
            case 3:
                // onStarted fires on every ready event with play requested, including after a
                // resume or rebuffering; started is set only the first time, and onResumed is sent
                // only when leaving a pause.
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
                    // onPaused is sent once per pause, so repeated ready events without play
                    // requested do not repeat it.
                    if (!paused) {
                        paused = true;
                        if (listener != null) {
                            listener.onPaused();
                        }
                    }
                    timer.removeTask(progressTask);
                }
                break;
            // ended
            case 4:
                paused = started = false;
                // The listener gets a final progress of duration over duration, e.g. 15 s of 15 s,
                // before onComplete.
                float duration = player.getDuration() / 1000f;
                if (listener != null) {
                    listener.onProgress(duration, duration);
                    listener.onComplete();
                }
                timer.removeTask(progressTask);
                break;
            // idle
            case 1:
                // onStopped is sent only if playback had started.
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
    public void onTimelineChanged(@NonNull Timeline timeline, int reason) {
        //do nothing
    }

    @Override
    public void onTracksChanged(@NonNull TrackGroupArray trackGroups, @NonNull TrackSelectionArray trackSelections) {
        //do nothing
    }

    public void pause() {
        // This only requests the pause; paused becomes true when the player reports ready without
        // play requested.
        if (started) {
            if (!paused) {
                player.setPlayWhenReady(false);
            }
        }
    }

    public void resume() {
        if (started) {
            player.setPlayWhenReady(true);
        } else {
            if (source != null) {
                // When not started, the last source is prepared again with position and state
                // reset.
                player.prepare(source, true, true);
            }
        }
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
        if (listener != null) {
            listener.onVolumeChanged(volume);
        }
    }

    public void stop() {
        player.stop();
    }

    /**
     * These package-private setters change the flags directly, without a player event.
     */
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
        private SimpleExoPlayer player;
        private VideoPlayerListener listener;

        void setPlayer(SimpleExoPlayer player) {
            this.player = player;
        }

        void setListener(VideoPlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            if ((listener != null) && (player != null)) {
                // Position and duration are converted from milliseconds to seconds, and nothing is
                // sent until both player and listener are set.
                float timeSeconds = player.getCurrentPosition() / 1000f;
                float durationSeconds = player.getDuration() / 1000f;
                listener.onProgress(timeSeconds, durationSeconds);
            }
        }
    }
}
