/*
 * Shows a book's units as rows. Each unit's star count is computed from stored progress when its
 * row is bound, and taps go to the UnitSelectionListener with the book's order and the unit.
 */
package app.book;

import app.api.UserSettings;

import app.ui.binding.UnitBinding;

import app.unit.UnitListFragment;

import recorddb.ProgressTracker;

import model.ProgressRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.json.BookDO;
import com.dorlavel.siol.dataobjects.json.UnitDO;

public class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.UnitHolder> {

    private final BookDO book;
    private Context context;
    private UnitListFragment.UnitSelectionListener listener;
    /**
     * Its countRecords result, for the current user, book order and unit order, becomes each
     * unit's star count.
     */
    private ProgressTracker starCalculator;
    private UserSettings settings;


    public UnitAdapter(Context context, BookDO book, UnitListFragment.UnitSelectionListener listener) {
        this.book = book;
        this.listener = listener;
        this.context = context;
        settings = new UserSettings(context);
        starCalculator = new ProgressTracker(this.context);
    }

    @Override
    public UnitAdapter.UnitHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final UnitBinding binding = DataBindingUtil.inflate(inflater, R.layout.unit_item, parent, false);
        return new UnitHolder(binding);
    }


    @Override
    public void onBindViewHolder(UnitHolder holder, int position) {
        bindUnit(holder, position);
    }

    @Override
    public int getItemCount() {
        // A missing book or unit list shows an empty list instead of failing.
        return book!=null&&book.units != null ? book.units.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public void bindUnit(UnitHolder holder, final int position) {
        final UnitDO unit = book.units.get(position);
        // The user is read from settings on every bind, so a change of user shows up the next time
        // rows are bound.
        ProgressRecord user = settings.getUser();
        if(user==null) {
            // With no stored user, progress is counted for user id 0.
            unit.starCount = starCalculator.countRecords(0, this.book.order, unit.order);
        }else{
            unit.starCount = starCalculator.countRecords(user.userId, this.book.order, unit.order);
        }
        // The star count is written onto the UnitDO before binding, so the row shows the value
        // just computed.
        holder.binding.setUnit(unit);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The book's order value identifies the book to the listener.
                listener.onUnitSelected(book.order, unit);
            }
        });
    }

    public class UnitHolder extends RecyclerView.ViewHolder {

        private final UnitBinding binding;

        public UnitHolder(final UnitBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

    }
}
