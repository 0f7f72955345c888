package app.api;

import com.dorlavel.siol.R;

/**
 * String ids from the generated R, under the names the code uses.
 */
public abstract class StringIds {
    public static final int confirmExit = R.string.confirm_exit;
    public static final int confirmLogout = R.string.confirm_logout;
    public static final int drawerCloseDescription = R.string.drawer_close_description;
    public static final int drawerOpenDescription = R.string.drawer_open_description;
    public static final int genericError = R.string.generic_error;
    public static final int loginRequired = R.string.login_required;
    public static final int loginSuccess = R.string.login_success;
    public static final int noNetwork = R.string.no_network;
    public static final int passwordReset = R.string.password_reset;
    public static final int prefsKey = R.string.prefs_key;
    public static final int registerFailed = R.string.register_failed;
    public static final int registerInvalidInput = R.string.register_invalid_input;
    public static final int unitTitle = R.string.unit_title;
    public static final int unitTitleFormat = R.string.unit_title_format;
}
