/*
 * Wraps one MediaPlayer and passes its prepared, seek-complete and completion events, plus the
 * start, pause and stop calls made through this class, to a single PlayerListener. init must run
 * before any other method, because every method uses the MediaPlayer it creates. setListener may
 * be called at any time, since each callback reads the field again and skips a null listener.
 * While the player is playing, positionTask reposts itself on the main looper every
 * POSITION_INTERVAL milliseconds to report the position; play starts that loop, and pause, stop,
 * completion and release cancel it.
 */
package app.api;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Wraps a MediaPlayer and reports its state changes, and the position every half second while it
 * plays, to one PlayerListener.
 */
public class VideoPlayer {
    /**
     * Milliseconds between position reports: 500 gives two reports a second.
     */
    private static final int POSITION_INTERVAL = 500;

    private MediaPlayer mediaPlayer;
    private PlayerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts only while isPlaying is true, so the loop also ends on its own at
            // the first tick after playback stops.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (listener != null) {
                    listener.onPositionChanged(VideoPlayer.this);
                }
                // Reposting this same Runnable means one removeCallbacks(positionTask) call
                // cancels the pending tick.
                handler.postDelayed(this, POSITION_INTERVAL);
            }
        }
    };

    public void init() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (listener != null) {
                    listener.onPrepared(VideoPlayer.this);
                }
            }
        });
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (listener != null) {
                    listener.onPositionChanged(VideoPlayer.this);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Cancelling first means no tick follows onCompleted; the listener then gets one
                // last position report before completion.
                handler.removeCallbacks(positionTask);
                if (listener != null) {
                    listener.onPositionChanged(VideoPlayer.this);
                    listener.onCompleted(VideoPlayer.this);
                }
            }
        });
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setDataSource(String url) throws IOException {
        mediaPlayer.setDataSource(url);
    }

    public void prepare() throws IOException {
        mediaPlayer.prepare();
    }

    public void setDisplay(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    public void play() {
        mediaPlayer.start();
        if (listener != null) {
            listener.onStarted(this);
        }
        // post queues the first tick instead of running it now, so when play is called on the main
        // thread the listener sees onStarted before any position report.
        handler.post(positionTask);
    }

    public void pause() {
        mediaPlayer.pause();
        handler.removeCallbacks(positionTask);
        if (listener != null) {
            listener.onPaused(this);
        }
    }

    public void stop() {
        mediaPlayer.stop();
        handler.removeCallbacks(positionTask);
        if (listener != null) {
            listener.onStopped(this);
        }
    }

    public void release() {
        // The loop is cancelled before release so no queued tick reaches the player after it is
        // released.
        handler.removeCallbacks(positionTask);
        mediaPlayer.release();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    /**
     * Each callback is given this VideoPlayer, so a listener can read position, duration or video
     * size from inside it.
     */
    public interface PlayerListener {
        void onPrepared(VideoPlayer player);
        void onStarted(VideoPlayer player);
        void onPaused(VideoPlayer player);
        void onStopped(VideoPlayer player);
        void onCompleted(VideoPlayer player);
        void onPositionChanged(VideoPlayer player);
    }
}
