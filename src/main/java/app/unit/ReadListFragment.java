/*
 * Lists the subtitle lines of a unit's video and plays each line's audio in turn. onResume creates
 * a MediaPlayer and selects the first line. Each selection reaching onItemSelected scrolls to that
 * line and streams its mp3 from the application's base URL. While autoPlay holds, finishing a line
 * selects the next until the list ends, and onItemClick switches autoPlay off. onPause stops and
 * releases the player, and the video button asks the parent UnitFragment for Read mode.
 */
package app.unit;

import androidx.fragment.app.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.book.BookLoader;
import app.book.SubUnitAdapter;

import com.dorlavel.siol.MyApplication;
import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.json.SubDO;
import com.dorlavel.siol.dataobjects.json.UnitDO;

import java.io.IOException;

public class ReadListFragment extends Fragment implements SubUnitAdapter.SelectionListener {
	private int bookId;
	private int unitNum;
	private UnitDO unit;

	private RecyclerView recyclerView;
	private View rootView;
	private SubUnitAdapter subtitleAdapter;
	private MediaPlayer mediaPlayer;
	/**
	 * Set true only in onCreate, so once onItemClick clears it, lines stop advancing on their own
	 * even across pause and resume.
	 */
	private boolean autoPlay;

	public static ReadListFragment newInstance(int bookId, int unitNum) {
		ReadListFragment fragment = new ReadListFragment();
		Bundle args = new Bundle();
		args.putInt("ARG_BookId", bookId);
		args.putInt("ARG_UnitNum", unitNum);
		fragment.setArguments(args);
		return fragment;
	}

	public ReadListFragment() { }

    @Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		autoPlay = true;

		if (getArguments() != null) {
			bookId = getArguments().getInt("ARG_BookId");
			unitNum = getArguments().getInt("ARG_UnitNum");

            for(UnitDO u : new BookLoader(getContext(), bookId).load().units) {
                if(u.order == unitNum) {
                    unit = u;
                    break;
                }
            }
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.read_list_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.subtitle_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // unit.video.subs is both the adapter's data and the list onItemSelected indexes by
        // position, so the two positions line up.
        subtitleAdapter = new SubUnitAdapter(getContext(), unit.video.subs, this);
        recyclerView.setAdapter(subtitleAdapter);

		ImageButton tvButton = rootView.findViewById(R.id.video_button);
		tvButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UnitFragment parentFragment = (UnitFragment) getParentFragment();
				parentFragment.showMode("Read");
			}
		});

		recyclerView.setHasFixedSize(true);

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

    @Override
    public void onResume() {
        super.onResume();
        // A new player is created on every resume because onPause releases it.
        playFirstSub();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onItemSelected(final int position) {
        // Keeps the selected line visible, including when autoPlay moves past the visible rows.
        recyclerView.getLayoutManager().scrollToPosition(position);

        SubDO sub = unit.video.subs.get(position);
        // For example bookId 2 and audio name "a1" give "2/Audio/a1.mp3", which playAudio appends
        // to the base URL after a slash.
        final String path = bookId + "/Audio/" + sub.audio + ".mp3";

        // When ensureNetworkConnected returns true the line plays at once; otherwise the dialog
        // listener plays it when its button is clicked.
        if(MyApplication.ensureNetworkConnected(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                playAudio(path, position);
            }
        })) {
            playAudio(path, position);
        }
    }

    private void playAudio(String path, final int position) {
        try {
            // reset lets the same player take a new data source whatever state the previous line
            // left it in; mediaPlayer must be non-null, which holds between onResume and onPause.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(MyApplication.getBaseUrl() + "/" + path);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(autoPlay) {
                        int newPosition = position + 1;
                        if (newPosition < subtitleAdapter.getItemCount()) {
                            subtitleAdapter.selectItem(newPosition);
                        }
                    }
                }
            });
            // Prepared off the UI thread; the line plays once its audio has loaded.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position) {
        autoPlay = false;
        subtitleAdapter.selectItem(position);
    }

	/**
	 * Must run after onCreateView, since subtitleAdapter is created there.
	 */
	private void playFirstSub() {
		mediaPlayer = new MediaPlayer();
		subtitleAdapter.selectItem(0);
	}
}
