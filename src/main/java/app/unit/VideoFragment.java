/*
 * Plays a unit's video from MyApplication.getBaseUrl() on a SurfaceView, with play, pause, seek
 * and detail controls. onCreate finds the unit by order, onCreateView wires the views and builds
 * the relative video path, and onResume creates the player once the network check passes.
 * PlayerCallback receives player events: it swaps the play and pause buttons, fills the time
 * labels and seek bar, keeps the screen on while playing, and schedules hiding the controls.
 * ProgressListener turns seek bar drags into seeks. The surfaceReady flag lets the display be
 * attached whichever of surface and player appears first.
 */
package app.unit;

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

import com.dorlavel.siol.MainActivity;
import com.dorlavel.siol.MyApplication;
import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.json.BookDO;
import com.dorlavel.siol.dataobjects.json.UnitDO;

import app.api.VideoPlayer;
import app.book.BookLoader;

import java.io.IOException;

/**
 * Shows one unit's video on a SurfaceView; the player is built in onResume and released in
 * onPause, so each resume prepares a fresh one.
 */
public class VideoFragment extends androidx.fragment.app.Fragment implements  SurfaceHolder.Callback {

    private static final String ARG_BookId = "ARG_BookId";
    private static final String ARG_UnitNum = "ARG_UnitNum";

    private int bookId;
    private int unitNum;
    private UnitDO unit;

    private VideoPlayer player;
    private View rootView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton detailButton;
    private TextView durationText;
    private TextView elapsedText;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed; initPlayer attaches the display only while
     * it is set.
     */
    private boolean surfaceReady;
    /**
     * Set while the user drags the seek bar, so the player callbacks stop moving the thumb under
     * the finger.
     */
    private boolean userSeeking;
    private SeekBar seekBar;
    private View controlsView;
    /**
     * Bound to the looper of the thread running onCreateView, the main thread; it posts and
     * cancels hideControlsTask.
     */
    private Handler handler;
    private Runnable hideControlsTask;
    private String videoPath;

    public VideoFragment() {
        // Required empty public constructor
    }

    /**
     * The ids travel in the argument bundle so onCreate can read them back when the fragment is
     * recreated.
     */
    public static VideoFragment newInstance(int bookId, int unitNum) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_BookId, bookId);
        args.putInt(ARG_UnitNum, unitNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bookId = getArguments().getInt(ARG_BookId);
            unitNum = getArguments().getInt(ARG_UnitNum);

            // Looks up the unit whose order equals unitNum; if none matches, unit stays null and
            // onCreateView fails building videoPath.
            BookDO book = new BookLoader(getContext(), bookId).load();
            for (UnitDO unit: book.units) {
                if (unit.order == unitNum) {
                    this.unit = unit;
                    break;
                }
            }
        }
    }

    private void initPlayer() {
        player = new VideoPlayer();
        try {
            player.init();
            player.setListener(new PlayerCallback());
            // For example, bookId 3 and video file intro give getBaseUrl() + "/3/Video/intro.mp4".
            player.setDataSource(MyApplication.getBaseUrl() + "/" + videoPath);
            player.prepare();
            // If the surface already exists it is attached now; otherwise surfaceCreated attaches
            // it later.
            if(surfaceReady) {
                player.setDisplay(surfaceHolder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video, container, false);
        surfaceView = rootView.findViewById(R.id.video_surface);

        // Back button
        ImageButton button = rootView.findViewById(R.id.back_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires this fragment to sit inside a UnitFragment; the back button
                // switches that parent to its ReadList mode.
                UnitFragment parent = (UnitFragment) getParentFragment();
                parent.showMode("ReadList");
            }
        });

        elapsedText = rootView.findViewById(R.id.elapsed_text);
        durationText = rootView.findViewById(R.id.duration_text);
        controlsView = rootView.findViewById(R.id.controls_panel);
        playButton = rootView.findViewById(R.id.play_button);
        pauseButton = rootView.findViewById(R.id.pause_button);
        detailButton = rootView.findViewById(R.id.detail_button);

        seekBar = rootView.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new ProgressListener());

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // player is null after onPause and before a network check passes, so taps at those
                // times do nothing.
                if (player != null)
                    player.play();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null)
                    player.pause();
            }
        });

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens VideoFragment2 for the same book and unit through the activity.
                VideoFragment2 fragment = VideoFragment2.newInstance(bookId, unitNum);
                MainActivity activity = (MainActivity) getActivity();
                activity.showFragment(fragment, true);
            }
        });

        // Auto hide control panel
        handler = new Handler();

        // Hides the control panel; it is posted with a delay and cancelled whenever the controls
        // must stay visible.
        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                controlsView.setVisibility(View.GONE);
            }
        };

        // Touches only matter while playing. Each one shows the controls and restarts a 2000 ms
        // hide timer, dropping the earlier one. Returning false leaves the event unconsumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (player != null && player.isPlaying()) {
                    controlsView.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideControlsTask);
                    handler.postDelayed(hideControlsTask, 2000);
                }
                return false;
            }
        });

        // Built here, before onResume runs initPlayer, which reads it.
        this.videoPath = bookId + "/Video/" + unit.video.file + ".mp4";

        // Insert video player
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        return rootView;
    }

    private class ProgressListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; progress set by the callbacks below arrives with fromUser
            // false and is ignored.
            if (fromUser && player != null) {
                int duration = player.getDuration();
                // Once onPrepared has set the max to the duration, the seek lands on progress
                // itself. For example, max 120000, duration 120000 and progress 30000 give
                // fraction 0.25 and msec 30000.
                float fraction = ((float) progress) / ((float) seekBar.getMax());
                int msec = (int) (fraction * duration);
                if (player != null) {
                    player.seekTo(msec);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Playback is paused for the drag and is not restarted when the drag ends, so the user
            // presses play to continue.
            userSeeking = true;
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            userSeeking = false;
        }

    }

    /**
     * Keeps the buttons, labels, seek bar, control panel and screen-on flag in step with player
     * events.
     */
    private class PlayerCallback implements VideoPlayer.PlayerListener {

        @Override
        public void onStarted(VideoPlayer player) {
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            if (handler != null) {
                // Hides the controls 5000 ms after playback starts; a touch while playing replaces
                // this with a 2000 ms timer.
                handler.postDelayed(hideControlsTask, 5000);
            }
            // FLAG_KEEP_SCREEN_ON is set on start and cleared in onPaused, onCompleted and
            // onStopped.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onPrepared(VideoPlayer player) {
            controlsView.setVisibility(View.VISIBLE);

            int duration = VideoFragment.this.player.getDuration();
            // For example, 125000 ms gives 2 minutes and 5 seconds, shown as 02:05; minutes are
            // not wrapped at 60.
            int totalMins = duration / (1000 * 60);
            int totalSecs = (duration % (1000 * 60)) / 1000;

            String fmt = "%02d:%02d";
            durationText.setText(String.format(fmt, totalMins, totalSecs));
            // The max is the duration in ms, so seek bar progress maps one to one onto playback
            // position.
            seekBar.setMax(duration);
        }

        @Override
        public void onPaused(VideoPlayer player) {
            if (!userSeeking) {
                seekBar.setProgress(player.getCurrentPosition());
            }
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            controlsView.setVisibility(View.VISIBLE);
            if (handler != null) {
                // Cancels any pending hide so the controls stay visible while paused.
                handler.removeCallbacks(hideControlsTask);
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onCompleted(VideoPlayer player) {
            UnitFragment parent = (UnitFragment) getParentFragment();
            // Reaching the end records read progress on the parent, which the cast requires to be
            // a UnitFragment.
            parent.recordProgress("read");

            controlsView.setVisibility(View.VISIBLE);
            if (handler != null) {
                handler.removeCallbacks(hideControlsTask);
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onStopped(VideoPlayer player) {
            // A stop resets the thumb to the start but leaves the elapsed label as it was last
            // set.
            seekBar.setProgress(0);
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            controlsView.setVisibility(View.VISIBLE);
            if (handler != null) {
                handler.removeCallbacks(hideControlsTask);
            }
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onPositionChanged(VideoPlayer player) {
            int currentPos = player.getCurrentPosition();
            // Negative positions are clamped to 0 so the label never shows a minus sign; for
            // example, 65400 ms shows 01:05.
            if (currentPos < 0) {currentPos = 0;}
            int mins = currentPos / (1000 * 60);
            int secs = (currentPos % (1000 * 60)) / 1000;

            String fmt = "%02d:%02d";
            elapsedText.setText(String.format(fmt, mins, secs));

            if (!userSeeking) {
                seekBar.setProgress(currentPos);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stops and releases the player and clears the field, so click handlers and surfaceCreated see
     * no player until onResume builds a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (player != null){
            if(player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initPlayer runs only when ensureNetworkConnected returns true; the listener passed in
        // pops the activity's back stack when invoked.
        boolean hasNetwork = MyApplication.ensureNetworkConnected(
                getContext(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
        if (hasNetwork) {
            this.initPlayer();
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Marked ready even when no player exists yet, so initPlayer can attach the display when
        // onResume runs after this.
        surfaceReady = true;
        if(player == null) {
            return;
        }
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag keeps a later initPlayer from attaching this destroyed surface.
        surfaceReady = false;
    }
}
