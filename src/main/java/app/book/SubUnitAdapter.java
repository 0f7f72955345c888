/*
 * Lists sub-units through data binding and tracks one selected item. A tap only reports its
 * position through onItemClick. Selection changes when selectItem is called: it clears the old
 * flag, sets the new one, redraws the list, then calls onItemSelected.
 */
package app.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.SubTextBinding;

import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.json.SubDO;

import java.util.List;

public class SubUnitAdapter extends RecyclerView.Adapter<SubUnitAdapter.SubUnitHolder> {

    private final List<SubDO> items;
    private Context context;
    /**
     * Defaults to 0, so the first selectItem call clears item 0's flag before setting the new one.
     */
    private int selectedPosition;
    private SelectionListener listener;

    public SubUnitAdapter(Context context, List<SubDO> listItems, SelectionListener listener){
        this.items = listItems;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public SubUnitAdapter.SubUnitHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final SubTextBinding binding = DataBindingUtil.inflate(inflater, R.layout.sub_unit_item, parent, false);
        return new SubUnitHolder(binding);
    }


    @Override
    public void onBindViewHolder(SubUnitHolder holder, int position) {
        bindSubUnit(holder, position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public void bindSubUnit(final SubUnitHolder holder, final int position){
        holder.bind(items.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reports the position captured at bind time and leaves the selection to the
                // listener.
                listener.onItemClick(position);
            }
        });
    }

    public void selectItem(int position){

        //if is selected, then unselect old one
        if(selectedPosition >= 0){
            final SubDO oldUnit = items.get(selectedPosition);
            oldUnit.selected = false;
        }

        selectedPosition = position;
        //change app in memory
        final SubDO newUnit = items.get(position);
        newUnit.selected = true;

        // The whole list is redrawn because two rows change, and the old row may be anywhere in
        // it.
        notifyDataSetChanged();

        // The listener runs after the flags and the redraw, so it sees the new selection.
        listener.onItemSelected(position);
    }

    public interface SelectionListener{

        public void onItemSelected(int position);
        public void onItemClick(int position);

    }

    public class SubUnitHolder extends RecyclerView.ViewHolder {

        private final SubTextBinding binding;

        public SubUnitHolder(final SubTextBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(final Object obj) {
            // 2 is the layout's binding variable id
            binding.setVariable(2, obj);
            // Bindings are applied at once, so the row shows the item immediately rather than on
            // the next frame.
            binding.executePendingBindings();
        }
    }
}
