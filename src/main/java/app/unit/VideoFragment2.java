/*
 * Streams one unit's video from the server onto a SurfaceView with its own play, pause, seek and
 * close controls, and records a "read" progress row the first time a user finishes it. onCreate
 * finds the unit from the book and unit arguments, and onCreateView builds the path and wires the
 * controls. onResume hides the host toolbar and, when online, creates a player; onPause stops and
 * releases it. The surface and the player can become ready in either order, and surfaceReady
 * together with the null check in surfaceCreated attach the display whichever arrives second.
 * PlayerCallback keeps the buttons, time labels, seek bar, control visibility and keep-screen-on
 * flag in step with playback.
 */
package app.unit;

import androidx.fragment.app.Fragment;

import app.api.UserSettings;
import app.api.VideoPlayer;
import app.book.BookLoader;

import model.ProgressRecord;

import recorddb.ProgressTracker;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorlavel.siol.MyApplication;
import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.json.UnitDO;

import java.io.IOException;

public class VideoFragment2 extends Fragment implements SurfaceHolder.Callback {
    private int unitNum;
    private int bookId;
    private UnitDO unit;
    private UserSettings repository;
    private VideoPlayer player;
    private String videoPath;
    /**
     * True from the start to the end of a seek bar drag, so position callbacks don't move the
     * thumb away from the user's finger.
     */
    private boolean userSeeking;

    private View view;
    private Toolbar toolbar;
    private View controlsLayout;
    private TextView currentTimeView;
    private TextView durationView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton closeButton;
    private Handler handler;
    /**
     * Hides the control panel. It is posted with a delay while playing and removed whenever
     * playback pauses, stops or completes, so the controls stay visible then.
     */
    private Runnable hideControlsTask;

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * Tracks whether the surface is alive; startPlayer attaches the display only when it is.
     */
    private boolean surfaceReady;

    private ProgressTracker recordDao;

    public static VideoFragment2 newInstance(int bookId, int unitNum) {

        VideoFragment2 fragment = new VideoFragment2();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putInt("ARG_BookId", bookId);
        args.putInt("ARG_UnitNum", unitNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bookId = getArguments().getInt("ARG_BookId");
            unitNum = getArguments().getInt("ARG_UnitNum");
            BookLoader loader = new BookLoader(getContext(), bookId);
            // Picks the unit whose order equals unitNum. If none matches, unit stays null and
            // building videoPath in onCreateView throws NullPointerException.
            for (UnitDO u : loader.load().units) {
                if (u.order == unitNum) {
                    unit = u;
                    break;
                }
            }
        }
        recordDao = new ProgressTracker(getContext());
        repository = new UserSettings(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_video, container, false);
        // The toolbar belongs to the host's layout. It is hidden in onResume and shown again in
        // onDetach.
        toolbar = getActivity().findViewById(R.id.toolbar);
        surfaceView = view.findViewById(R.id.video_surface);
        currentTimeView = view.findViewById(R.id.elapsed_text);
        durationView = view.findViewById(R.id.duration_text);
        controlsLayout = view.findViewById(R.id.controls_panel);
        playButton = view.findViewById(R.id.play_button);
        pauseButton = view.findViewById(R.id.pause_button);
        closeButton = view.findViewById(R.id.back_button);
        seekBar = view.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null)
                    player.play();
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null)
                    player.pause();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentFragmentManager().popBackStack();
            }
        });
        // Created in onCreateView, so it posts to the main thread where the views live.
        handler = new Handler();
        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                controlsLayout.setVisibility(View.GONE);
            }
        };

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches show the controls only during playback. The old timer is removed first
                // so that repeated touches don't stack hide tasks, and returning false leaves the
                // touch unconsumed.
                if (player != null && player.isPlaying()) {
                    controlsLayout.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideControlsTask);
                    handler.postDelayed(hideControlsTask, 5000);
                }
                return false;
            }
        });

        // For book 2 and file "intro", this gives "2/Video/intro.mp4"; startPlayer puts the base
        // URL in front.
        videoPath = bookId + "/Video/" + unit.video.file + ".mp4";
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        return view;
    }


    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        surfaceReady = true;
        // The player may not exist yet, for example before onResume or while offline; startPlayer
        // then attaches the surface itself.
        if (player == null) return;
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so that a player built after this point does not attach a dead surface.
        surfaceReady = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Shows the host toolbar again, which onResume hid.
        toolbar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // The player is stopped only if it is playing, then released and set to null, so
            // button taps and seeks are ignored until onResume builds a new one.
            if (player.isPlaying())
                player.stop();
            player.release();

            player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        toolbar.setVisibility(View.GONE);

        // When there is no connection, no player is started, and the dialog's button pops this
        // screen off the back stack.
        boolean isConnected = MyApplication.ensureNetworkConnected
                (getContext(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
        if (isConnected) {
            startPlayer();
        }
    }

    private void startPlayer() {
        // A new player is built each time onResume runs, and onPause releases the previous one.
        player = new VideoPlayer();
        try {
            // The listener is set before prepare so that the prepare callbacks reach
            // PlayerCallback.
            player.init();
            player.setListener(new PlayerCallback());
            player.setDataSource(MyApplication.getBaseUrl() + "/" + videoPath);
            player.prepare();
            if (surfaceReady)
                player.setDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class PlayerCallback implements VideoPlayer.PlayerListener {
        //视频准备就绪后，播放按钮显示为pause,说明播放器开始播放视频
        @Override
        public void onStarted(VideoPlayer vp) {
            // Once playback starts, the pause button replaces play, the controls hide after 2
            // seconds, and the screen is kept on.
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            if(handler!=null)
                handler.postDelayed(hideControlsTask, 2000);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onPrepared(VideoPlayer vp) {
            //视频准备就绪时显示控制条;
            controlsLayout.setVisibility(View.VISIBLE);
            // The duration is in milliseconds, so the seek bar's max and progress are in
            // milliseconds too. For 125000 ms, totalSeconds is 125 and the label reads "02:05".
            int duration = player.getDuration();
            int totalSeconds = duration / 1000;
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            String timeStr = String.format("%02d:%02d", minutes, seconds);
            durationView.setText(timeStr);
            seekBar.setMax(duration);
            // The video's width and height are read here, after prepare has made them available.
            adjustSurfaceSize();

        }

        @Override
        public void onPaused(VideoPlayer player) {
            //用户未拖动seekbar时更新进度
            if (!userSeeking) {
                seekBar.setProgress(player.getCurrentPosition());
            }
            //视频暂停时播放按钮显示为play;
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);

            //视频暂停时控制条为可见; 取消隐藏控制条;
            controlsLayout.setVisibility(View.VISIBLE);
            if(handler!=null)
                handler.removeCallbacks(hideControlsTask);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onCompleted(VideoPlayer player) {

            ProgressRecord user = repository.getUser();
            // With no stored user, progress is saved under user id 0.
            int userId = user != null? user.userId: 0;
            boolean hasVideoReadRecord = recordDao.hasRecord(
                    userId, bookId, unitNum, "read");
            // The check keeps at most one "read" row per user, book and unit, even when the video
            // is watched again.
            if (!hasVideoReadRecord) {
                recordDao.insertRecord(userId, bookId, unitNum, "read");
            }

            //视频播完时显示控制条,暂停播放取消隐藏控制条
            controlsLayout.setVisibility(View.VISIBLE);
            if(handler!=null)
               handler.removeCallbacks(hideControlsTask);

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onStopped(VideoPlayer player) {
            // A stop resets the thumb to the start.
            seekBar.setProgress(0);
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);

            //视频停止时播放按钮改为play;控制条为可见;
            controlsLayout.setVisibility(View.VISIBLE);
            if(handler!=null)
                 handler.removeCallbacks(hideControlsTask);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onPositionChanged(VideoPlayer player) {

            int millis = player.getCurrentPosition();
            // A negative position is clamped to 0, so the label never shows negative time.
            if (millis < 0) millis = 0;
            int totalSeconds = millis / 1000;
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            String timeStr = String.format("%02d:%02d", minutes, seconds);
            currentTimeView.setText(timeStr);
            if (!userSeeking) {
                seekBar.setProgress(millis);
            }
        }
    }

    private class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userSeeking = true;
            // Playback pauses while the user drags; releasing the thumb does not resume it, and
            // the play button restarts it.
            if (player != null && player.isPlaying())
                player.pause();
        }

        //stopTrackingTouch;
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            userSeeking = false;
        }
        //progressChanged;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && player != null) {
                int duration = player.getDuration();
                // Scales progress into player.getDuration(). Progress 30000 with a max of 120000
                // and a length of 60000 seeks to 15000. A seek is issued on every move during a
                // drag.
                int target = (int) ((float) progress / seekBar.getMax() * duration);
                if (player != null)
                    player.seekTo(target);
            }
        }
    }

    //调整播放界面大小;
    private void adjustSurfaceSize() {
        // The surface fits the screen's width or height while keeping the video's shape. For a
        // 1920x1080 video on a 1080x2340 screen, the ratios are 1.78 and 0.46, so the width
        // becomes 1080 and the height becomes 1080 / 1.78 = 607.
        float videoRatio = (float) player.getVideoWidth() / (float) player.getVideoHeight();
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        float screenRatio = (float) screenWidth / screenHeight;

        // Video wider than the screen: fit the width;
        // Otherwise fit the height;

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        if (videoRatio > screenRatio) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoRatio);
        } else {
            lp.width = (int) (videoRatio * (float) screenHeight);
            lp.height = screenHeight;
        }
        surfaceView.setLayoutParams(lp);
    }
}
