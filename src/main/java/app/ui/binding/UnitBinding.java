/*
 * Abstract base binding for a unit row: it exposes an icon, a container and a title view fixed at
 * construction, and holds the bound UnitDO. setUnit is abstract, so callers bind through this type
 * while the subclass decides how the change reaches the views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.dorlavel.siol.dataobjects.json.UnitDO;

public abstract class UnitBinding extends ViewDataBinding {


    public final ImageView              icon;
    public final LinearLayout           container;
    public final AppCompatTextView      titleView;

    protected   UnitDO    unit;


    protected UnitBinding(Object component, View view, int variables,
                          ImageView icon, LinearLayout container, AppCompatTextView titleView) {
        super(component, view, variables);
        this.icon           = icon;
        this.container      = container;
        this.titleView      = titleView;
    }


    public abstract void setUnit(UnitDO model);


}
