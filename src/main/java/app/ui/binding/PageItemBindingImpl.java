/*
 * Binds a PageItemModel to a row: the word goes to the label, and the divider views above and
 * below are shown or removed by the item's isTop and isBottom flags. setItem and invalidateAll set
 * a dirty bit under the lock and request a rebind; executeBindings takes and clears the bits and
 * applies all three values at once. A null item leaves both dividers GONE and the label text null.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.model.PageItemModel;

import com.dorlavel.siol.R;

public class PageItemBindingImpl extends PageItemBinding {


    /**
     * Slots 0 to 3 hold the root, the top and bottom dividers and the label; the ids below fill
     * slots 4 to 7.
     */
    private static final SparseIntArray VIEW_ID_MAP;

    static {
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.frame_one,   4);
        VIEW_ID_MAP.put(R.id.frame_two,   5);
        VIEW_ID_MAP.put(R.id.divider,    6);
        VIEW_ID_MAP.put(R.id.icon,       7);
    }


    public PageItemBindingImpl(DataBindingComponent component, View view) {
        this(component, view, mapBindings(component, view, 8, null, VIEW_ID_MAP));
    }


    private PageItemBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        // The base's divider field is the view with id divider from slot 6, not topDivider or
        // bottomDivider, which this class keeps as private fields.
        super(component, view, 0,
                (FrameLayout)       bindings[4], (View)        bindings[6],
                (FrameLayout)       bindings[5], (ImageView)   bindings[7],
                (AppCompatTextView) bindings[3]);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        topDivider = (View) bindings[1];
        topDivider.setTag(null);
        bottomDivider = (View) bindings[2];
        bottomDivider.setTag(null);
        this.label.setTag(null);
        setRootTag(view);
        invalidateAll();
    }


    @Override
    protected void executeBindings() {
        long        dirty;
        // The flags are copied and cleared under the lock, so an update that arrives mid-bind
        // starts a fresh pass.
        synchronized (this) {
            dirty       = dirtyFlags;
            dirtyFlags  = 0;
        }

        boolean     isTop       = false;
        boolean     isBottom    = false;
        int         top         = 0;
        int         bottom      = 0;
        String      text        = null;
        PageItemModel item      = this.item;

        // Either a new item or a full rebind recomputes both visibilities and the text from the
        // current item.
        if ((dirty & 3) != 0) {
            if (item != null) {
                isTop    = item.isTop;
                isBottom = item.isBottom;
                text     = item.word;
            }
            if ((dirty & 3) != 0) {
                if (isTop) {
                    dirty |= 32;
                } else {
                    dirty |= 16;
                }
            }
            if ((dirty & 3) != 0) {
                if (isBottom) {
                    dirty |= 8;
                } else {
                    dirty |= 4;
                }
            }

            // The top divider is hidden unless the item is the top one. For example isTop true
            // gives View.VISIBLE, so it stays visible.
            top    = isTop ?
                    View.VISIBLE : View.GONE;
            // The bottom divider follows isBottom the same way. For example, isTop false and
            // isBottom true gives top GONE and bottom VISIBLE, and GONE also takes the view out of
            // the layout.
            bottom = isBottom ?
                    View.VISIBLE : View.GONE;
        }

        if ((dirty & 3) != 0) {
            topDivider.setVisibility(top);
            bottomDivider.setVisibility(bottom);
            TextViewBindingAdapter.setText(this.label, text);
        }

    }


    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0)
                return true;
        }
        return false;
    }


    @Override
    public boolean setVariable(int index, Object newObj) {
        boolean handled = false;
        // Variable id 4 is the item; an object that is not a PageItemModel throws
        // ClassCastException.
        if (4 == index) {
            setItem((PageItemModel) newObj);
            handled = true;
        }
        return handled;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no field change needs a rebind.
        return false;
    }


    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, which drops a pending bit 0; bit 1 still leads to the
            // same full bind.
            dirtyFlags = 2;
        }
        requestRebind();
    }


    public void setItem(PageItemModel model) {
        // The item is stored before the flag is raised so the requested bind sees it; the id 4
        // passed to notifyPropertyChanged matches setVariable.
        this.item = model;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }


    // bit 0: bound variable changed, bit 1: full rebind requested
    private long                    dirtyFlags  = -1;
    private final View              topDivider;
    private final View              bottomDivider;
    private final ConstraintLayout  rootLayout;

}
