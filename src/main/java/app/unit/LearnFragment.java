/*
 * Shows a unit's cards one per page in a ViewPager and tracks how far the learner has paged with a
 * row of checkboxes. onCreate finds the unit by its order, and onCreateView wires CardPagerAdapter
 * and adds one box per page. The page listener checks every box up to the current page and records
 * "learn" progress on the parent UnitFragment when the last page is selected. A MediaPlayer is
 * created on resume and handed to the adapter, then stopped and released on pause.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.book.BookLoader;
import app.book.CardPagerAdapter;

import com.dorlavel.siol.MyApplication;
import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.json.UnitDO;

public class LearnFragment extends Fragment {
	private int bookId;
	private int unitNum;
	private UnitDO unit;

	private View rootView;
	private LinearLayout checkBoxLayout;
	private ViewPager viewPager;
	private CardPagerAdapter pagerAdapter;
	/**
	 * Null until onResume creates it, when ensureNetworkConnected returns false in onResume, and
	 * after onPause releases it.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Must run after onCreateView, since pagerAdapter is created there.
	 */
	private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // The adapter receives the new player on each resume, replacing the one onPause released.
        pagerAdapter.setMediaPlayer(mediaPlayer);
    }

	public static LearnFragment newInstance(int bookId, int unitNum) {
		LearnFragment fragment = new LearnFragment();
		Bundle args = new Bundle();
		args.putInt("ARG_BookId", bookId);
		args.putInt("ARG_UnitNum", unitNum);
		fragment.setArguments(args);
		return fragment;
	}

	public LearnFragment() { }

    @Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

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
        rootView = inflater.inflate(R.layout.learn_fragment, container, false);

        checkBoxLayout = rootView.findViewById(R.id.check_box_container);

        viewPager = rootView.findViewById(R.id.view_pager);
        pagerAdapter = new CardPagerAdapter(getContext(), bookId, unit);
        viewPager.setAdapter(pagerAdapter);

        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {  // Check the boxes of all pages up to the selected one
                // Box i + 1 belongs to page i. With 4 pages and position 1, boxes 1 and 2 are
                // checked and 3 and 4 unchecked, so paging back unchecks boxes again.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    CheckBox checkBox = checkBoxLayout.findViewWithTag(i + 1);
                    if (i <= position) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }

                // Runs each time the last page is selected, such as position 3 of 4;
                // recordProgress inserts only when no matching record exists, so repeats add
                // nothing.
                if(position + 1 == pagerAdapter.getCount()) {
                    UnitFragment parentFragment = (UnitFragment) LearnFragment.this.getParentFragment();
                    parentFragment.recordProgress("learn");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(listener);
        // The listener is attached before the boxes exist; posting defers this first call until
        // onCreateView has added them, so findViewWithTag finds every box.
        viewPager.post(new Runnable() {  // Mark the initial page
            @Override
            public void run() {
                listener.onPageSelected(viewPager.getCurrentItem());
            }
        });

        // One box per adapter page, so the row's length follows the unit's card count.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            final CheckBox checkBox = new CheckBox(getContext());
            checkBox.setTag(i + 1);
            checkBox.setButtonDrawable(R.drawable.progress_check_box);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(5, 5, 5, 5);
            checkBox.setLayoutParams(params);
            checkBox.setClickable(false);
            checkBoxLayout.addView(checkBox);
        }

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

    @Override
    public void onPause() {
        super.onPause();

        // The player is created again in onResume when the fragment resumes, so release and null it
        // here to avoid holding it while paused.
        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A player is created only when ensureNetworkConnected returns true; otherwise mediaPlayer
        // stays null, which the null check in onPause allows for.
        if(MyApplication.ensureNetworkConnected(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        })) {
            createMediaPlayer();
        }
    }
}
