package app.api;

import com.dorlavel.siol.R;

/**
 * Menu ids from the generated R, under the names the code uses.
 */
public abstract class MenuIds {
    public static final int navigationMenu = R.menu.navigation_menu;
    public static final int optionsMenu = R.menu.options_menu;
}
