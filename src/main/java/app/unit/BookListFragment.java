/*
 * Shows the book picker: four image buttons, each of which reports its 1-based book number to the
 * host through BookSelectListener. onAttach rejects any host that does not implement that
 * interface. onCreateView clears the host's container, turns on the drawer indicator, and binds a
 * ControlBarState that shows which books the stored user data marks as owned. onResume asks the
 * host to check the session once the view has been built.
 */
package app.unit;

import androidx.fragment.app.Fragment;

import app.api.UserSettings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.databinding.DataBindingUtil;

import app.ui.binding.ControlBarBinding;

import app.model.ControlBarState;

import com.dorlavel.siol.MainActivity;
import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.WebAPIResponse.BookItem;

public class BookListFragment extends Fragment {
    private View rootView;
    private MainActivity activity;
    private BookSelectListener listener;
    /**
     * A new instance is made on every onCreateView and filled by loadBookStatus before it is
     * bound.
     */
    private ControlBarState bookStatus;

    private UserSettings bookRepository;

    public static BookListFragment newInstance(){

        BookListFragment fragment = new BookListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // A host without the interface fails at attach time with a RuntimeException instead of
        // failing later on a tap.
        if (context instanceof BookSelectListener) {
            listener = (BookSelectListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BookSelectListener");
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        getArguments();
        bookRepository = new UserSettings(getContext());
    }

    public interface BookSelectListener {
        void onBookSelected(int bookNum);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        activity  = (MainActivity)getActivity();
        activity.clearContainer();
        ControlBarBinding binding = DataBindingUtil.inflate
                (inflater, R.layout.fragment_book_list, container, false);
        rootView = binding.getRoot();
        activity.setDrawerIndicatorEnabled(true);

        //加载书本的状态
        bookStatus = new ControlBarState();
        // The flags must be set before setState, and executePendingBindings applies them at once
        // instead of on the next frame.
        loadBookStatus();
        binding.setState(bookStatus);
        binding.executePendingBindings();

        //Load BookItem Buttons;
        for (int i = 1; i < 5; i++) {
            String btnName = "btn_book" + i;
            final int id = rootView.getResources().getIdentifier(btnName, "id", getContext().getPackageName());
            final int bookNumber = i;

            //assign buttons OnClickListener;
            final ImageButton btn  = rootView.findViewById(id);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is cleared in onDetach, so taps after that point are ignored.
                    if (listener != null) {
                        listener.onBookSelected(bookNumber);
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


    /**
     * defaultEnabled is always set. Owned books turn on a flag only when their title is exactly
     * "Book 1", "Book 2" or "Book 3"; other titles are ignored. Flags are only ever set to true,
     * and a null array leaves them all at their defaults.
     */
    public  void loadBookStatus(){
        bookStatus.defaultEnabled= true;
        BookItem[] books = bookRepository.getBooks();
        if(books!=null){
            for (BookItem b:books) {
                if(b.owned){
                    switch (b.title){
                        case "Book 1": bookStatus.book1Owned = true;break;
                        case "Book 2": bookStatus.book2Owned =true;break;
                        case "Book 3": bookStatus.book3Owned =true;break;
                    }

                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // activity is assigned only in onCreateView, so the session check is skipped before the view
        // has been built.
        if(activity!=null){
            activity.checkSession();
        }
    }

}
