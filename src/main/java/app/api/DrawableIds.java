package app.api;

import com.dorlavel.siol.R;

/**
 * Drawable ids from the generated R, under the names the code uses.
 */
public abstract class DrawableIds {
    public static final int backIcon = R.drawable.back_icon;
    public static final int gameButtonNormal = R.drawable.game_button_normal;
    public static final int gameButtonSelected = R.drawable.game_button_selected;
    public static final int learnButtonNormal = R.drawable.learn_button_normal;
    public static final int learnButtonSelected = R.drawable.learn_button_selected;
    public static final int menuIcon = R.drawable.menu_icon;
    public static final int progressCheckBox = R.drawable.progress_check_box;
    public static final int readButtonNormal = R.drawable.read_button_normal;
    public static final int readButtonSelected = R.drawable.read_button_selected;
    public static final int starOff = R.drawable.star_off;
    public static final int starOn = R.drawable.star_on;
    public static final int loopOn = R.drawable.book1_on;
    public static final int loopOff = R.drawable.book1_off;
    public static final int playOn = R.drawable.book2_on;
    public static final int playOff = R.drawable.book2_off;
    public static final int prevOn = R.drawable.book3_on;
    public static final int prevOff = R.drawable.book3_off;
    public static final int speedOn = R.drawable.book4_on;
    public static final int speedOff = R.drawable.book4_off;
}
