/*
 * Binds a SubDO to a single TextView that is also the layout root: it shows the model's text,
 * colored text_selected when the model is selected and text_normal otherwise. setSub and
 * invalidateAll set a dirty bit and request a rebind; executeBindings takes and clears the bits
 * and applies the text and color together. A null model shows null text in the normal color.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.json.SubDO;

public class SubTextBindingImpl extends SubTextBinding {


    private static final SparseIntArray VIEW_ID_MAP;

    static {
        // No view is looked up by id; the single slot holds the root TextView.
        VIEW_ID_MAP = null;
    }


    public SubTextBindingImpl(DataBindingComponent component, View view) {
        this(component, view, mapBindings(component, view, 1, null, VIEW_ID_MAP));
    }


    private SubTextBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0,
                (TextView) bindings[0]);
        this.label.setTag(null);
        setRootTag(view);
        invalidateAll();
    }


    @Override
    protected void executeBindings() {
        long            dirty;
        int             color   = 0;
        String          text    = null;
        boolean         active  = false;
        synchronized (this) {
            dirty           = dirtyFlags;
            dirtyFlags      = 0;
        }
        SubDO model  = this.subItem;
        if ((dirty & 3) != 0) {
            if (model != null) {
                active = model.selected;
                text   = model.text;
            }
            if ((dirty & 3) != 0) {
                if (active) {
                    dirty |= 8;
                } else {
                    dirty |= 4;
                }
            }
            // getColorFromResource resolves the color id against the label's context; for example,
            // selected true gives text_selected.
            color = getColorFromResource(this.label,
                    active ?
                            R.color.text_selected
                            : R.color.text_normal);
        }

        if ((dirty & 3) != 0) {
            TextViewBindingAdapter.setText(this.label, text);
            this.label.setTextColor(color);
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
        // Variable id 2 is the SubDO; any other id returns false, so the caller knows it was not
        // handled.
        if (2 == index) {
            setSub((SubDO) newObj);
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
            // This assigns rather than ORs; bit 1 alone still drives the full bind.
            dirtyFlags = 2;
        }
        requestRebind();
    }


    public void setSub(SubDO model) {
        this.subItem = model;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        // Id 2 matches the id setVariable uses for this variable.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    // bit 0: bound variable changed, bit 1: full rebind requested
    private long dirtyFlags = -1;

}
