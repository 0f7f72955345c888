/*
 * Hosts one unit's screens as child fragments and switches among the "Learn", "Read", "ReadList"
 * and "Game" modes. onCreate takes the book, unit and starting mode from its arguments, with saved
 * state overriding the mode. onCreateView sets the activity title from the unit, adds three mode
 * buttons to the activity header and shows the current mode. showMode highlights the matching
 * button and replaces the child in the unit container. The child fragments call back into showMode
 * and recordProgress through getParentFragment.
 */
package app.unit;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.api.UserSettings;
import app.book.BookLoader;

import recorddb.ProgressTracker;
import model.ProgressRecord;

import com.dorlavel.siol.MainActivity;
import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.json.UnitDO;

public class UnitFragment extends Fragment {
	/**
	 * Cast from getActivity in onCreateView; addModeButtons and the title calls depend on it being
	 * a MainActivity.
	 */
	private MainActivity activity;

	private int bookId;
	private int unitNum;
	/**
	 * The mode last shown; onSaveInstanceState stores it so recreation reopens the same child.
	 */
	private String mode;

	private ImageView learnButton;
	private ImageView readButton;
	private ImageView gameButton;

	/**
	 * The child fragment manager, so mode fragments live inside this fragment and reach it through
	 * getParentFragment.
	 */
	private FragmentManager fragmentManager;

	private ProgressTracker progressTracker;
	private UserSettings sessionStore;

	private void addModeButtons() {
		// The buttons go into the activity's header, outside this fragment's own view; inflating
		// with a null parent gives a detached view that addView then places there.
		RelativeLayout headerLayout = activity.findViewById(R.id.header_container);

		View customView = LayoutInflater.from(activity).inflate(R.layout.unit_mode_buttons, null);

		learnButton = customView.findViewById(R.id.learn_button);
		readButton = customView.findViewById(R.id.read_button);
		gameButton = customView.findViewById(R.id.game_button);

		learnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMode("Learn");
			}
		});
		readButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMode("Read");
			}
		});
		gameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showMode("Game");
			}
		});

		headerLayout.addView(customView);
	}

    public static UnitFragment newInstance(int bookId, int unitNum, String mode) {
        UnitFragment fragment = new UnitFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_BookId", bookId);
        args.putInt("ARG_UnitNum", unitNum);
        args.putString("ARG_Mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            bookId = getArguments().getInt("ARG_BookId");
            unitNum = getArguments().getInt("ARG_UnitNum");
            mode = getArguments().getString("ARG_Mode");
        }

        if(savedInstanceState != null) {
			// Saved state wins over the argument, so after recreation the last shown mode returns
			// rather than the starting one.
			mode = savedInstanceState.getString("ARG_Mode");
		}

		fragmentManager =getChildFragmentManager();

		progressTracker = new ProgressTracker(getContext());
		sessionStore = new UserSettings(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();

		UnitDO targetUnit = null;
		// The same lookup the child fragments use: the first unit whose order equals unitNum,
		// whose order and title then fill the title format.
		for(UnitDO u : new BookLoader(getContext(), bookId).load().units) {
			if(u.order == unitNum) {
				targetUnit = u;
				break;
			}
		}

		activity.clearContainer();
		String format = getString(R.string.unit_title_format);
		String titleName = String.format(format, targetUnit.order, targetUnit.title);
		activity.showActionBarTitle(titleName);
		addModeButtons();

		showMode(mode);  // The default mode depend on the parameter

		return inflater.inflate(R.layout.unit_fragment, container, false);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save the fragment's old states
		outState.putString("ARG_Mode", mode);
	}

	// Requires the mode buttons from addModeButtons()
	public void showMode(String mode) {
		this.mode = mode;

		Fragment fragment = null;
		// mode must be non-null, since switching on a null String throws NullPointerException;
		// "Read" and "ReadList" both highlight the read button.
		switch (mode) {
			case "Learn":
				fragment = LearnFragment.newInstance(bookId, unitNum);
				learnButton.setImageResource(R.drawable.learn_button_selected);
				readButton.setImageResource(R.drawable.read_button_normal);
				gameButton.setImageResource(R.drawable.game_button_normal);
				break;
			case "Read":
				fragment = VideoFragment.newInstance(bookId, unitNum);
				learnButton.setImageResource(R.drawable.learn_button_normal);
				readButton.setImageResource(R.drawable.read_button_selected);
				gameButton.setImageResource(R.drawable.game_button_normal);
				break;
			case "ReadList":
				fragment = ReadListFragment.newInstance(bookId, unitNum);
				learnButton.setImageResource(R.drawable.learn_button_normal);
				readButton.setImageResource(R.drawable.read_button_selected);
				gameButton.setImageResource(R.drawable.game_button_normal);
				break;
			case "Game":
				fragment = GameFragment.newInstance(bookId, unitNum);
				learnButton.setImageResource(R.drawable.learn_button_normal);
				readButton.setImageResource(R.drawable.read_button_normal);
				gameButton.setImageResource(R.drawable.game_button_selected);
				break;
		}

		// replace removes whatever child sits in unit_container, so only one mode fragment exists
		// at a time; commit schedules the transaction rather than running it at once.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
		transaction.replace(R.id.unit_container, fragment);
		transaction.commit();
	}

	public void recordProgress(String stepName) {
		ProgressRecord user = sessionStore.getUser();

		// When getUser returns null, progress is stored under user id 0.
		int userId = 0;
		if(user != null) {
			userId = user.userId;
		}

		// Inserts at most one record per user, book, unit and step: a second "game" completion of
		// the same unit finds the record and adds nothing.
		if(!progressTracker.hasRecord(userId, bookId, unitNum, stepName)) {
			progressTracker.insertRecord(userId, bookId, unitNum, stepName);
		}
	}
}
