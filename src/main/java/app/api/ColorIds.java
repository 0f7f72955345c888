package app.api;

import com.dorlavel.siol.R;

/**
 * Color ids from the generated R, under the names the code uses.
 */
public abstract class ColorIds {
    public static final int textNormal = R.color.text_normal;
    public static final int textSelected = R.color.text_selected;
    public static final int webViewBackground = R.color.web_view_background;
}
