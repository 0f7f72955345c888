package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import app.model.ControlBarState;

/**
 * Base for the control bar binding; holds the four buttons and two guides so callers reach views
 * without findViewById, and keeps the bound state for the subclass.
 */
public abstract class ControlBarBinding extends ViewDataBinding {


    public final ImageButton    prevButton;
    public final ImageButton    playButton;
    public final ImageButton    loopButton;
    public final ImageButton    speedButton;
    public final Guideline      startGuide;
    public final Guideline      endGuide;

    protected ControlBarState state;

    protected ControlBarBinding(Object component, View view, int variables,
                         ImageButton prev, ImageButton play, ImageButton loop,
                         ImageButton speed, Guideline start, Guideline end) {
        super(component, view, variables);
        this.prevButton     = prev;
        this.playButton     = play;
        this.loopButton     = loop;
        this.speedButton    = speed;
        this.startGuide     = start;
        this.endGuide       = end;
    }


    /**
     * Stores the new state and schedules a rebind; the icons update on the next executeBindings
     * pass, not during this call.
     */
    public abstract void setState(ControlBarState state);

}
