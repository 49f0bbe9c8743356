package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.my.target.common.models.VideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final StringBuilder events = new StringBuilder();

    private final VideoPlayer.VideoPlayerListener listener = new VideoPlayer.VideoPlayerListener() {
        public void onError(String message) { events.append("error "); }
        public void onProgress(float seconds, float duration) { events.append("progress "); }
        public void onComplete() { events.append("complete "); }
        public void onStarted() { events.append("started "); }
        public void onPaused() { events.append("paused "); }
        public void onResumed() { events.append("resumed "); }
        public void onStopped() { events.append("stopped "); }
        public void onReset() { events.append("reset "); }
        public void onVolumeChanged(float volume) { events.append("volume:").append(volume).append(' '); }
    };

    @Test
    public void tellsTheListenerOfStateChanges() {
        VideoPlayer player = VideoPlayer.create(context);
        player.setListener(listener);
        player.onPlayerStateChanged(true, Player.STATE_READY);
        assertTrue(player.isPlaying());
        player.onPlayerStateChanged(false, Player.STATE_READY);
        assertTrue(player.isPaused());
        player.onPlayerStateChanged(true, Player.STATE_READY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        player.onPlayerStateChanged(false, Player.STATE_IDLE);
        assertFalse(player.isStarted());
        player.onPlayerStateChanged(true, Player.STATE_READY);
        player.onPlayerStateChanged(true, Player.STATE_ENDED);
        player.mute();
        assertTrue(player.isMuted());
        player.onPlayerError(ExoPlaybackException.createForSource(new IOException("gone")));
        assertEquals("started paused started resumed progress stopped started progress complete volume:0.0 error ",
                events.toString());
    }

    @Test
    public void playsVideoDataAndReplacesItsSource() {
        SimpleExoPlayer exo = new SimpleExoPlayer.Builder(context).build();
        VideoPlayer player = new VideoPlayer(context, exo, new VideoPlayer.ProgressTask());
        TextureView view = new TextureView(context);
        player.playVideo(new VideoData("http://127.0.0.1/a.mp4", false), view);
        player.onPlayerStateChanged(true, Player.STATE_READY);
        VideoData second = new VideoData("http://127.0.0.1/b.mp4", true);
        second.setData("/cache/b.mp4");
        player.playVideo(second, view);
        assertEquals(Uri.parse("/cache/b.mp4"), exo.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(exo.getPlayWhenReady());

        player.pause();
        assertFalse(exo.getPlayWhenReady());
        player.resume();
        assertTrue(exo.getPlayWhenReady());
        player.seekTo(1500);
        assertEquals(1500, player.getPosition());
        player.duck();
        assertEquals(0.2f, exo.getVolume(), 0f);
        player.setVolume(0.5f);
        assertEquals(0.5f, exo.getVolume(), 0f);
        player.unmute();
        assertEquals(1f, exo.getVolume(), 0f);
        player.destroy();
        assertNull(player.getVideoData());
    }

    @Test
    public void choosesHlsOrProgressiveSource() {
        assertTrue(MediaSourceFactory.createSource(Uri.parse("http://127.0.0.1/a.m3u8"), context) instanceof HlsMediaSource);
        assertTrue(MediaSourceFactory.createSource(Uri.parse("http://127.0.0.1/a.mp4"), context) instanceof ProgressiveMediaSource);
    }
}
