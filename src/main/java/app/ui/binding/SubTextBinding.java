/*
 * Abstract base binding that exposes one TextView as label and keeps the bound SubDO in subItem
 * for a subclass to set and show.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.dorlavel.siol.dataobjects.json.SubDO;

public abstract class SubTextBinding extends ViewDataBinding {


    public final TextView label;

    protected SubDO subItem;


    protected SubTextBinding(Object component, View view, int variables, TextView label) {
        super(component, view, variables);
        this.label = label;
    }


}
