/*
 * Runs a memory-matching game for one unit of a book. onCreate loads the book through BookLoader
 * and keeps the unit whose order equals the unit number argument. onCreateView builds twelve cards
 * from six randomly chosen words, hands them to MemoryGameAdapter and adds six progress
 * checkboxes. The adapter reports matches through onMatched, which ticks the box with that number;
 * the sixth match shows a completion dialog and records "game" progress on the parent
 * UnitFragment. Restarting, from the button or by dismissing the dialog, asks the parent to show
 * Game mode again, which builds a fresh, reshuffled instance.
 */
package app.unit;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.book.BookLoader;
import app.book.MemoryGameAdapter;
import app.ui.dialogs.FullscreenDialog;

import com.dorlavel.siol.MyApplication;
import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.json.UnitDO;
import com.dorlavel.siol.dataobjects.json.WordDO;

import app.model.PageItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GameFragment extends Fragment implements MemoryGameAdapter.MatchListener {
	private int bookId;
	private int unitNum;
	/**
	 * Set in onCreate to the first unit of the book whose order equals unitNum; left null when
	 * none matches.
	 */
	private UnitDO unit;

	private View rootView;
	/**
	 * Holds the six progress checkboxes tagged 1 to 6, where onMatched looks a box up by its tag.
	 */
	private LinearLayout checkBoxLayout;

	/**
	 * Arguments go into a Bundle, not fields, so the framework can restore them when it recreates
	 * the fragment through the empty constructor.
	 */
	public static GameFragment newInstance(int bookId, int unitNum) {
		GameFragment fragment = new GameFragment();
		Bundle args = new Bundle();
		args.putInt("ARG_BookId", bookId);
		args.putInt("ARG_UnitNum", unitNum);
		fragment.setArguments(args);
		return fragment;
	}

	public GameFragment() { }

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
        rootView = inflater.inflate(R.layout.game_fragment, container, false);

        checkBoxLayout = rootView.findViewById(R.id.check_box_container);

        RecyclerView recyclerView = rootView.findViewById(R.id.game_grid);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(), 6);
        recyclerView.setLayoutManager(layoutManager);
        // Working on a shuffled copy makes the first six entries a random choice of words; the
        // unit needs at least six words or get(i) below throws IndexOutOfBoundsException.
        List<WordDO> words = new ArrayList<>(unit.words);
        Collections.copy(unit.words, words);  // Copy List
        Collections.shuffle(words);  // Randomly place items

        // Each chosen word yields two cards, one with word and image and one with only the word,
        // so the six-column grid gets twelve cards in two rows.
        List<PageItemModel> items = new LinkedList<>();
        for (int i = 0; i < 6; i++) {
            PageItemModel pageItemModel = new PageItemModel();
            pageItemModel.word = words.get(i).word;
            pageItemModel.image = words.get(i).image;
            items.add(pageItemModel);
        }
        for (int i = 0; i < 6; i++) {
            PageItemModel pageItemModel = new PageItemModel();
            pageItemModel.word = words.get(i).word;
            items.add(pageItemModel);
        }
        Collections.shuffle(items);  // Randomly place items

        recyclerView.setHasFixedSize(true);
        // Passing this as the MatchListener is how the adapter's matches reach onMatched.
        MemoryGameAdapter gameAdapter = new MemoryGameAdapter(recyclerView, bookId, unit, items, this);
        if(bookId == 2 || bookId == 3) {
            gameAdapter.enableAnimation();
        }
        recyclerView.setAdapter(gameAdapter);

        // Tags are the Integers 1 to 6, and findViewWithTag compares with equals, so the autoboxed
        // int given to onMatched finds the same box; the boxes are not clickable, so only matches
        // change them.
        for (int i = 0; i < 6; i++) {
            final CheckBox checkBox = new CheckBox(getContext());
            checkBox.setTag(i + 1);
            checkBox.setButtonDrawable(R.drawable.progress_check_box);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(10, 10, 10, 10);
            checkBox.setLayoutParams(params);
            checkBox.setClickable(false);
            checkBoxLayout.addView(checkBox);
        }

        ImageButton restartButton = rootView.findViewById(R.id.restart_button);
		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The parent must be a UnitFragment or the cast throws ClassCastException;
				// showMode replaces this fragment with a new GameFragment, which deals a new
				// shuffle.
				UnitFragment parentFragment = (UnitFragment) getParentFragment();
				parentFragment.showMode("Game");
			}
		});

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

    @Override
    public void onResume() {
        super.onResume();

        // The returned flag is ignored here; the listener pops the activity's back stack when its
        // dialog button is clicked.
        MyApplication.ensureNetworkConnected(getContext(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onMatched(int matchedNum) {
        // matchedNum is used as the tag of a box created in onCreateView, so it must be 1 to 6 or
        // findViewWithTag returns null.
        CheckBox checkBox = checkBoxLayout.findViewWithTag(matchedNum);
        checkBox.setChecked(true);

        // Only the sixth match ends the game: matches 1 to 5 just tick boxes, while match 6 also
        // shows the dialog and records progress.
        if (matchedNum == 6) {
            showCompletionDialog();

            UnitFragment parentFragment = (UnitFragment) this.getParentFragment();
            parentFragment.recordProgress("game");
        }
    }

    private void showCompletionDialog() {
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Remove the existing dialog if it exists
        Fragment prev = fragmentManager.findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Create and show the new dialog fragment
        ft.addToBackStack(null);
        FullscreenDialog dialogFragment = new FullscreenDialog();
        dialogFragment.show(ft, "dialog");
        dialogFragment.setDismissListener(new FullscreenDialog.FullscreenDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissing the dialog starts a new round through the parent, the same as the
                // restart button.
                UnitFragment parentFragment = (UnitFragment) getParentFragment();
                parentFragment.showMode("Game");
            }
        });
    }
}
