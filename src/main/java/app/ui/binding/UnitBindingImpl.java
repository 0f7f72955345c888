/*
 * Binds a UnitDO to a unit row that holds a three-star rating and a formatted title.
 * executeBindings turns starCount into on or off images for the three stars, and builds the title
 * from the unit_title string resource using order and title. setUnit and invalidateAll only mark
 * dirty bits under the lock and request a rebind. Nothing here watches the unit's own fields, so a
 * change inside the same UnitDO shows only after setUnit or invalidateAll is called again.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.json.UnitDO;

public class UnitBindingImpl extends UnitBinding {


    /**
     * The star_root and rating_root views are looked up by id into slots 5 and 6, and become the
     * base's icon and container; slots 0 to 4 hold the root frame, the title and the three stars.
     */
    private static final SparseIntArray VIEW_ID_MAP;

    static {
        VIEW_ID_MAP                 = new SparseIntArray();
        VIEW_ID_MAP.put(R.id.star_root,     5);
        VIEW_ID_MAP.put(R.id.rating_root,   6);
    }


    public UnitBindingImpl(DataBindingComponent component, View view) {
        this(component, view, mapBindings(component, view, 7, null, VIEW_ID_MAP));
    }


    private UnitBindingImpl(DataBindingComponent component, View view, Object[] bindings) {
        super(component, view, 0,
                (ImageView)   bindings[5], (LinearLayout)   bindings[6],
                (AppCompatTextView) bindings[1]);
        rootFrame = (FrameLayout) bindings[0];
        rootFrame.setTag(null);
        starOne = (ImageView) bindings[2];
        starOne.setTag(null);
        starTwo = (ImageView) bindings[3];
        starTwo.setTag(null);
        starThree = (ImageView) bindings[4];
        starThree.setTag(null);
        this.titleView.setTag(null);
        setRootTag(view);
        // Marks a full rebind, so the stars and title are drawn even before any unit is set.
        invalidateAll();
    }


    @Override
    protected void executeBindings() {
        long        dirty;
        String      title       = null;
        int         order       = 0;
        int         starCount   = 0;
        Drawable    starOneImg  = null;
        Drawable    starTwoImg  = null;
        Drawable    starThreeImg= null;
        String      format      = null;
        synchronized (this) {
            // The flags are taken and cleared under the lock; a setUnit during the bind sets a new
            // bit and causes a new pass.
            dirty       = dirtyFlags;
            dirtyFlags  = 0;
        }

        UnitDO model = this.unit;

        if ((dirty & 3) != 0) {
            // With a null unit, order and starCount stay 0 and title stays null, so all stars are
            // off.
            if (model != null) {
                order       = model.order;
                starCount   = model.starCount;
                title       = model.title;
            }
            // The thresholds are 0, 1 and 2. For example, starCount 2 lights stars one and two and
            // leaves three off; 3 or more lights all three, and 0 or a negative count lights none.
            boolean one     = starCount > 0;
            boolean two     = starCount > 1;
            boolean three   = starCount > 2;

            // Each star resolves star_on or star_off against its own view's context.
            starOneImg      = one ?
                    AppCompatResources.getDrawable(
                            this.starOne.getContext(),
                            R.drawable.star_on) :
                    AppCompatResources.getDrawable(
                            this.starOne.getContext(),
                            R.drawable.star_off);
            starTwoImg      = two ?
                    AppCompatResources.getDrawable(
                            this.starTwo.getContext(),
                            R.drawable.star_on) :
                    AppCompatResources.getDrawable(
                            this.starTwo.getContext(),
                            R.drawable.star_off);
            starThreeImg    = three ?
                    AppCompatResources.getDrawable(
                            this.starThree.getContext(),
                            R.drawable.star_on) :
                    AppCompatResources.getDrawable(
                            this.starThree.getContext(),
                            R.drawable.star_off);
            // The resource's placeholders must take an int and then the title, in that order, or
            // String.format throws an IllegalFormatException while binding.
            format          = String.format(
                    this.titleView.getResources().getString(
                            R.string.unit_title),
                    order, title);

            if ((dirty & 3) != 0) {
                if (two) {
                    dirty |= 8;
                } else {
                    dirty |= 4;
                }
            }
            if ((dirty & 3) != 0) {
                if (three) {
                    dirty |= 32;
                } else {
                    dirty |= 16;
                }
            }
            if ((dirty & 3) != 0) {
                if (starCount > 0) {
                    dirty |= 128;
                } else {
                    dirty |= 64;
                }
            }

        }

        // All three images and the title are applied on every dirty pass, even when they have not
        // changed.
        if ((dirty & 3) != 0) {
            ImageViewBindingAdapter.setImageDrawable(this.starOne,    starOneImg  );
            ImageViewBindingAdapter.setImageDrawable(this.starTwo,    starTwoImg  );
            ImageViewBindingAdapter.setImageDrawable(this.starThree,  starThreeImg);
            TextViewBindingAdapter.setText(this.titleView,    format      );
        }
    }


    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from a setUnit or invalidateAll until executeBindings clears the flags.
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
        // Variable id 3 is the unit; any other id is left unhandled.
        if (3 == index) {
            // An object that is not a UnitDO throws ClassCastException, while null binds all stars
            // off.
            setUnit((UnitDO) newObj);
            handled = true;
        }
        return handled;
    }


    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, replacing a pending bit 0; bit 1 alone still triggers
            // the full bind.
            dirtyFlags = 2;
        }
        requestRebind();
    }


    @Override
    public void setUnit(UnitDO model) {
        // The unit is stored before the flag is raised so the requested bind reads it; id 3 in
        // notifyPropertyChanged matches setVariable.
        this.unit = model;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }


    // bit 0: bound variable changed, bit 1: full rebind requested
    private long        dirtyFlags  = -1;
    /**
     * The root frame from slot 0 is kept with its tag cleared; the stars from slots 2 to 4 get
     * their images in executeBindings.
     */
    private final FrameLayout rootFrame;
    private final ImageView   starOne;
    private final ImageView   starTwo;
    private final ImageView   starThree;

}
