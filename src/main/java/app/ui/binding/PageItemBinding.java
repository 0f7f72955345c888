/*
 * Abstract base binding for a page item row: it exposes two frames, a divider, an icon and a label
 * as final fields fixed at construction, and keeps the bound PageItemModel in item.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import app.model.PageItemModel;

public abstract class PageItemBinding extends ViewDataBinding {


    public final FrameLayout    frameOne;
    public final View           divider;
    public final FrameLayout    frameTwo;
    public final ImageView      icon;
    public final AppCompatTextView      label;

    protected PageItemModel item;


    protected PageItemBinding(Object component, View view, int variables,
                              FrameLayout frameOne, View divider, FrameLayout frameTwo,
                              ImageView icon, AppCompatTextView label
    ) {
        super(component, view, variables);
        this.frameOne   = frameOne;
        this.divider    = divider;
        this.frameTwo   = frameTwo;
        this.icon       = icon;
        this.label      = label;
    }

    /**
     * Returns whatever was last stored in item, which is null until a subclass sets it.
     */
    public PageItemModel getItem() {
        return item;
    }

}
