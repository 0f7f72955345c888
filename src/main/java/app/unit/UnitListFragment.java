/*
 * Lists the units of one book in a four-column grid and passes taps on to the host activity. The
 * book id comes from the arguments, and the book is loaded in onCreate. onCreateView requires a
 * MainActivity host: it clears the activity's container, hides the action bar title, and adds a
 * header with the book title. It then hands the book and the activity-supplied listener to a
 * UnitAdapter.
 */
package app.unit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavel.siol.MainActivity;
import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.json.BookDO;
import com.dorlavel.siol.dataobjects.json.UnitDO;

import app.book.BookLoader;
import app.book.UnitAdapter;

public class UnitListFragment extends androidx.fragment.app.Fragment {

    private static final String ARG_BookId = "ARG_BookId";
    /**
     * Number of grid columns given to the GridLayoutManager.
     */
    private int columnCount = 4;
    private UnitSelectionListener listener;
    private int bookId;
    private BookDO book;
    private MainActivity activity;

    public UnitListFragment() {
    }

    public static UnitListFragment newInstance(int bookId) {
        UnitListFragment fragment = new UnitListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_BookId, bookId);
        fragment.setArguments(args);
        return fragment;
    }

    private void addHeader() {
        RelativeLayout container = activity.findViewById(R.id.header_container);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated with a null parent, so the header root's layout attributes are ignored and
        // addView gives it default layout parameters.
        View headView = inflater.inflate(R.layout.unit_list_header, null);
        TextView title = headView.findViewById(R.id.title_text);
        title.setText(book.title);
        container.addView(headView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement UnitSelectionListener; any other host fails here with a
        // RuntimeException.
        if (context instanceof UnitSelectionListener) {
            listener = (UnitSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement UnitSelectionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            bookId = getArguments().getInt(ARG_BookId);
            // The book is loaded only when arguments exist; addHeader and the adapter both read
            // it.
            book = new BookLoader(getContext(), bookId).load();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unit_list, container, false);
        activity = (MainActivity) getActivity();
        activity.clearContainer();
        activity.hideActionBarTitle();
        addHeader();
        // The grid is set up only when the layout root itself is a RecyclerView.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            recyclerView.setAdapter(new UnitAdapter(context, book, listener));
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the old activity.
        listener = null;
    }

    public interface UnitSelectionListener {
        void onUnitSelected(int bookId, UnitDO unit);
    }
}
