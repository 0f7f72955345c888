package app.api;

import com.dorlavel.siol.R;

/**
 * View ids from the generated R, under the names the code uses.
 */
public abstract class ViewIds {
    public static final int backButton = R.id.back_button;
    public static final int book2Image = R.id.book2_image;
    public static final int book3Image = R.id.book3_image;
    public static final int book4Image = R.id.book4_image;
    public static final int cancelButton = R.id.cancel_button;
    public static final int checkBoxContainer = R.id.check_box_container;
    public static final int closeButton = R.id.close_button;
    public static final int closeDrawerButton = R.id.close_drawer_button;
    public static final int codeField = R.id.code_field;
    public static final int confirmPasswordField = R.id.confirm_password_field;
    public static final int controlsPanel = R.id.controls_panel;
    public static final int detailButton = R.id.detail_button;
    public static final int deviceCountText = R.id.device_count_text;
    public static final int divider = R.id.divider;
    public static final int drawerLayout = R.id.drawer_layout;
    public static final int durationText = R.id.duration_text;
    public static final int elapsedText = R.id.elapsed_text;
    public static final int emailField = R.id.email_field;
    public static final int endGuide = R.id.end_guide;
    public static final int forgotPasswordButton = R.id.forgot_password_button;
    public static final int fragmentContainer = R.id.fragment_container;
    public static final int frameOne = R.id.frame_one;
    public static final int frameTwo = R.id.frame_two;
    public static final int gameButton = R.id.game_button;
    public static final int gameGrid = R.id.game_grid;
    public static final int headerContainer = R.id.header_container;
    public static final int icon = R.id.icon;
    public static final int introVideo = R.id.intro_video;
    public static final int learnButton = R.id.learn_button;
    public static final int loginButton = R.id.login_button;
    public static final int messageText = R.id.message_text;
    public static final int nameField = R.id.name_field;
    public static final int navInfo = R.id.nav_info;
    public static final int navLogin = R.id.nav_login;
    public static final int navLogout = R.id.nav_logout;
    public static final int navProfile = R.id.nav_profile;
    public static final int navRedeem = R.id.nav_redeem;
    public static final int navigationView = R.id.navigation_view;
    public static final int okButton = R.id.ok_button;
    public static final int passwordField = R.id.password_field;
    public static final int pauseButton = R.id.pause_button;
    public static final int playButton = R.id.play_button;
    public static final int progressBar = R.id.progress_bar;
    public static final int rating_root = R.id.rating_root;
    public static final int readButton = R.id.read_button;
    public static final int redeemButton = R.id.redeem_button;
    public static final int registerButton = R.id.register_button;
    public static final int restartButton = R.id.restart_button;
    public static final int seekBar = R.id.seek_bar;
    public static final int star_root = R.id.star_root;
    public static final int startGuide = R.id.start_guide;
    public static final int subtitleList = R.id.subtitle_list;
    public static final int titleText = R.id.title_text;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbarLogo = R.id.toolbar_logo;
    public static final int unitContainer = R.id.unit_container;
    public static final int versionText = R.id.version_text;
    public static final int videoButton = R.id.video_button;
    public static final int videoSurface = R.id.video_surface;
    public static final int viewPager = R.id.view_pager;
    public static final int webView = R.id.web_view;
    public static final int wordImage = R.id.word_image;
    public static final int wordText = R.id.word_text;
}
