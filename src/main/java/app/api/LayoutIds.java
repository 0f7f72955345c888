package app.api;

import com.dorlavel.siol.R;

/**
 * Layout ids from the generated R, under the names the code uses.
 */
public abstract class LayoutIds {
    public static final int accountDialog = R.layout.account_dialog;
    public static final int activityMain = R.layout.activity_main;
    public static final int activitySplash = R.layout.activity_splash;
    public static final int dialogAbout = R.layout.dialog_about;
    public static final int dialogConfirm = R.layout.dialog_confirm;
    public static final int dialogFullscreen = R.layout.dialog_fullscreen;
    public static final int dialogMessage = R.layout.dialog_message;
    public static final int fragmentBookList = R.layout.fragment_book_list;
    public static final int fragmentUnitList = R.layout.fragment_unit_list;
    public static final int fragmentVideo = R.layout.fragment_video;
    public static final int gameFragment = R.layout.game_fragment;
    public static final int learnFragment = R.layout.learn_fragment;
    public static final int loginDialog = R.layout.login_dialog;
    public static final int memoryCard = R.layout.memory_card;
    public static final int optionsDialog = R.layout.options_dialog;
    public static final int readListFragment = R.layout.read_list_fragment;
    public static final int redeemDialog = R.layout.redeem_dialog;
    public static final int registerDialog = R.layout.register_dialog;
    public static final int subUnitItem = R.layout.sub_unit_item;
    public static final int unitFragment = R.layout.unit_fragment;
    public static final int unitItem = R.layout.unit_item;
    public static final int unitListHeader = R.layout.unit_list_header;
    public static final int unitModeButtons = R.layout.unit_mode_buttons;
    public static final int wordCardItem = R.layout.word_card_item;
}
