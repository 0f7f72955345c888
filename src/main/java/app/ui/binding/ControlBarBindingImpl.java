/*
 * Binds a ControlBarState to the four book buttons, so that each button shows its on or off
 * drawable from one boolean of the state. setState and invalidateAll only record a dirty bit under
 * the instance lock and request a rebind. executeBindings later takes and clears those bits, reads
 * the state once, and loads and applies all four drawables together. Nothing here watches the
 * state object's own fields, so a change made inside the same object shows only after setState or
 * invalidateAll is called again.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import app.model.ControlBarState;

import com.dorlavel.siol.R;

public class ControlBarBindingImpl extends ControlBarBinding {


    /**
     * Only the two guidelines are looked up by id, into slots 5 and 6; the root and the four
     * buttons reach slots 0 to 4 without an entry here.
     */
    private static final SparseIntArray VIEW_ID_MAP;

    static {
        VIEW_ID_MAP = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.start_guide,   5);
        VIEW_ID_MAP.put(R.id.end_guide,     6);
    }


    public ControlBarBindingImpl(DataBindingComponent component, View view) {
        // Seven slots: the root layout in 0, the buttons of books 1 to 4 in 1 to 4, and the
        // guidelines in 5 and 6.
        this(component, view, mapBindings(component, view, 7, null, VIEW_ID_MAP));
    }


    private ControlBarBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        // Slot order differs from field order: slots 1 to 4 are the buttons of books 1 to 4, and
        // the fields take books 3, 2, 1 and 4. Keep the casts in step with the slot layout.
        super(component, view, 0,
                (ImageButton) bindings[3], (ImageButton) bindings[2],
                (ImageButton) bindings[1], (ImageButton) bindings[4],
                (Guideline)   bindings[5], (Guideline)   bindings[6]);
        this.btnBook3.setTag(null);
        this.btnBook2.setTag(null);
        this.btnBook1.setTag(null);
        this.btnBook4.setTag(null);
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        // Stores this binding on the root view, which is how DataBindingUtil.getBinding finds it
        // later.
        setRootTag(view);
        // Marks a full rebind, so the first executeBindings draws all four icons even before any
        // state is set.
        invalidateAll();
    }


    @Override
    protected void executeBindings() {
        long dirty;
        // The flags are copied and cleared under the lock, so a setState that arrives during the
        // bind sets a fresh bit and is applied by the next pass rather than lost.
        synchronized (this) {
            dirty               = dirtyFlags;
            dirtyFlags          = 0;
        }

        boolean     book2Owned      = false;
        boolean     book1Owned      = false;
        boolean     book4Enabled    = false;
        boolean     book3Owned      = false;
        Drawable    book2Icon       = null;
        Drawable    book1Icon       = null;
        Drawable    book4Icon       = null;
        Drawable    book3Icon       = null;

        ControlBarState     state   = this.state;

        // Either bit 0 or bit 1 reloads all four icons. With a null state all four booleans stay
        // false, so every button shows its off drawable.
        if ((dirty & 3) != 0) {
            if (state != null) {
                book2Owned      = state.book2Owned;
                book1Owned      = state.book1Owned;
                // Book 4's icon follows defaultEnabled, not an owned flag.
                book4Enabled    = state.defaultEnabled;
                book3Owned      = state.book3Owned;
            }
            if ((dirty & 3) != 0) {
                if (book2Owned) {
                    dirty |= 128;
                } else {
                    dirty |= 64;
                }
            }
            if ((dirty & 3) != 0) {
                if (book4Enabled) {
                    dirty |= 512;
                } else {
                    dirty |= 256;
                }
            }
            if ((dirty & 3) != 0) {
                if (book1Owned) {
                    dirty |= 8;
                } else {
                    dirty |= 4;
                }
            }
            if ((dirty & 3) != 0) {
                if (book3Owned) {
                    dirty |= 32;
                } else {
                    dirty |= 16;
                }
            }

            // Each drawable is resolved against its own button's context; for example, book2Owned
            // true picks book2_on and false picks book2_off.
            book2Icon   = AppCompatResources.getDrawable(
                    this.btnBook2.getContext(),
                    book2Owned ?
                            R.drawable.book2_on :
                            R.drawable.book2_off);
            book4Icon   = AppCompatResources.getDrawable(
                    this.btnBook4.getContext(),
                    book4Enabled ?
                            R.drawable.book4_on :
                            R.drawable.book4_off
                            );
            book1Icon   = AppCompatResources.getDrawable(
                    this.btnBook1.getContext(),
                    book1Owned ?
                            R.drawable.book1_on :
                            R.drawable.book1_off);
            book3Icon   = AppCompatResources.getDrawable(
                    this.btnBook3.getContext(),
                    book3Owned ?
                            R.drawable.book3_on :
                            R.drawable.book3_off);
        }

        if ((dirty & 3) != 0) {
            ImageViewBindingAdapter.setImageDrawable(btnBook3, book3Icon);
            ImageViewBindingAdapter.setImageDrawable(btnBook2, book2Icon);
            ImageViewBindingAdapter.setImageDrawable(btnBook1, book1Icon);
            ImageViewBindingAdapter.setImageDrawable(btnBook4, book4Icon);
        }

    }


    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from a setState or invalidateAll until executeBindings clears the flags.
            if (dirtyFlags != 0)
                return true;
        }
        return false;
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so no field change needs a rebind.
        return false;
    }


    @Override
    public boolean setVariable(int index, Object newObj) {
        boolean handled = false;
        // Variable id 1 is the state; any other id is left unhandled.
        if (1 == index) {
            // An object of the wrong type for id 1 throws ClassCastException; null is accepted and
            // shows every icon as off.
            setState((ControlBarState) newObj);
            handled = true;
        }
        return handled;
    }


    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so a pending bit 0 is replaced; bit 1 alone still
            // takes the same full path in executeBindings.
            dirtyFlags = 2;
        }
        requestRebind();
    }


    @Override
    public void setState(ControlBarState newState) {
        // The state is stored before the flag is raised, so the bind this requests reads the new
        // object.
        this.state = newState;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        // Property id 1 matches the id setVariable accepts, so observers of this binding see the
        // change under that id.
        notifyPropertyChanged(1);
        super.requestRebind();
    }


    // bit 0: bound variable changed, bit 1: full rebind requested
    private long                    dirtyFlags  = -1;
    private final ConstraintLayout  rootLayout;

}
