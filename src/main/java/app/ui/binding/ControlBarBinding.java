package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.model.ControlBarState;

/**
 * Base for the book list's binding; holds the four book buttons and two guides so callers reach
 * views without findViewById, and keeps the bound state for the subclass.
 */
public abstract class ControlBarBinding extends ViewDataBinding {


    public final ImageButton    btnBook3;
    public final ImageButton    btnBook2;
    public final ImageButton    btnBook1;
    public final ImageButton    btnBook4;
    public final Guideline      startGuide;
    public final Guideline      endGuide;

    protected ControlBarState state;

    protected ControlBarBinding(Object component, View view, int variables,
                         ImageButton book3, ImageButton book2, ImageButton book1,
                         ImageButton book4, Guideline start, Guideline end) {
        super(component, view, variables);
        this.btnBook3       = book3;
        this.btnBook2       = book2;
        this.btnBook1       = book1;
        this.btnBook4       = book4;
        this.startGuide     = start;
        this.endGuide       = end;
    }


    /**
     * Stores the new state and schedules a rebind; the icons update on the next executeBindings
     * pass, not during this call.
     */
    public abstract void setState(ControlBarState state);

}
