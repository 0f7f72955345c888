/*
 * Hosts the app's one screen: a drawer, a toolbar and a single fragment container. The container
 * switches between the book list, a book's unit list and a unit screen, and dialogs appear over it
 * under the shared "dialog" tag. Book and unit picks arrive through the listener interfaces it
 * implements and lead to showFragment, which replaces the container content and makes the looping
 * background music follow the new screen; a back stack listener does the same after every pop.
 * Session state lives in UserSettings. checkSession validates it, online through the server or
 * offline by age, and login, logout and redeem results update it, redraw the drawer menu and
 * reload the book list. The music player is built in onResume and released in onPause.
 */
package com.dorlavel.siol;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.ApiClient;
import app.api.ApiCallback;
import app.api.UserSettings;

import app.unit.BookListFragment;
import app.unit.UnitFragment;
import app.unit.UnitListFragment;

import app.ui.dialogs.AboutDialog;
import app.ui.dialogs.AccountDialog;
import app.ui.dialogs.ConfirmDialog;
import app.ui.dialogs.ImmersiveDialog;
import app.ui.dialogs.LoginDialog;
import app.ui.dialogs.MessageDialog;
import app.ui.dialogs.PasswordDialog;
import app.ui.dialogs.RedeemDialog;

import model.ProgressRecord;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.dorlavel.siol.dataobjects.WebAPIResponse.BookItem;
import com.dorlavel.siol.dataobjects.WebAPIResponse.BooksResponse;
import com.dorlavel.siol.dataobjects.WebAPIResponse.LoginResponse;
import com.dorlavel.siol.dataobjects.WebAPIResponse.UserDevice;
import com.dorlavel.siol.dataobjects.WebAPIResponse.UserProfileResponse;
import com.dorlavel.siol.dataobjects.json.UnitDO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, BookListFragment.BookSelectListener, UnitListFragment.UnitSelectionListener {

    /**
     * Background music player; it is null between onPause and the next onResume, which is why each
     * use checks it first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Whether the current screen wants music; updateMusicPlayback sets it and prepareMediaPlayer
     * reads it when it rebuilds the player on resume.
     */
    private boolean musicShouldPlay;

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    private ApiClient apiClient;

    /**
     * Created anew by each checkSession call; the other methods read the session through it, so
     * checkSession has to run before them, as onCreate does.
     */
    private UserSettings sessionManager;
    private FragmentManager fragmentManager;

    /**
     * Saved and restored across recreation so the toolbar keeps its menu or back icon.
     */
    private boolean drawerIndicatorEnabled;

    /**
     * Called from onResume so the full-screen, hidden-navigation flags are applied again each time
     * the activity comes back; the sticky immersive flag lets the bars appear briefly on a swipe
     * and then hide again.
     */
    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setBackgroundColor(Color.BLACK);
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Runs on each resume after onPause released the previous player; create() returns a player
     * that is already prepared, so it can start at once when the screen last recorded wants music.
     */
    private void prepareMediaPlayer() {
        mediaPlayer = MediaPlayer.create(this, R.raw.background_music); //create mediaPlayer instance with a resource
        mediaPlayer.setLooping(true);
        if (musicShouldPlay) {
            mediaPlayer.start();
        }
    }

    /**
     * Logs out: on success it clears the stored session, hides the signed-in menu items and
     * returns to a fresh home screen.
     */
    private void logoutAndRefresh() {
        // Uses the stored token; the session is cleared only on success, so a failed call leaves
        // the user signed in and only shows the error text in a red snackbar.
        apiClient.logout(sessionManager.getToken(), new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                onLogoutResponse((LoginResponse) response);
            }

            @Override
            public void onError(String error) {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.fragment_container), error, Snackbar.LENGTH_LONG).setActionTextColor(Color.RED);
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                sbView.setBackgroundColor(Color.RED);
                snackbar.show();
            }

            private void onLogoutResponse(LoginResponse response) {
                sessionManager.clear();
                updateNavigationMenu();
                showMainFragment();
            }
        });
    }

    /**
     * Shows about dialog fragment
     */
    private void showInfoDialog() {
        // Any dialog already shown under the shared "dialog" tag is removed in the same
        // transaction, and adding it to the back stack lets Back dismiss the new dialog.
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        Fragment prevFrag = fragmentManager.findFragmentByTag("dialog");
        if (prevFrag != null) {
            fragTransaction.remove(prevFrag);
        }
        fragTransaction.addToBackStack(null);

        AboutDialog dialog =new AboutDialog();
        dialog.show(fragTransaction,"dialog");

    }

    /**
     * Shows login dialog fragment
     */
    private void showLoginDialog() {
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        Fragment prevFrag = fragmentManager.findFragmentByTag("dialog");
        if (prevFrag != null) {
            fragTransaction.remove(prevFrag);
        }
        fragTransaction.addToBackStack(null);

        final LoginDialog dialog = new LoginDialog();
        dialog.setListener(new LoginDialog.LoginListener() {
            @Override
            public void onError(String message) {
                // The error can arrive after the dialog's view is gone; a Snackbar needs a view to
                // anchor to, so in that case the message is dropped.
                if (dialog.getView() == null) {
                    return;
                }

                Snackbar snackbar =Snackbar.make(dialog.getView(), message, Snackbar.LENGTH_LONG);
                TextView tv =snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                tv.setTextColor(Color.RED);
                snackbar.show();
            }

            @Override
            public void onProfileLoaded(ProgressRecord record) {
                // With a drawer header present, the menu switches to its signed-in items and
                // refreshBooks(true) fetches book ownership and then rebuilds the book list.
                if (navigationView.getHeaderCount() > 0) {
                    updateNavigationMenu();
                    refreshBooks(true);
                }
                dialog.dismiss();
                // The success message is anchored to the activity's container because the dialog
                // has just been dismissed.
                String str =getResources().getString(R.string.login_success);
                Snackbar.make(findViewById(R.id.fragment_container),str,Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onRegister() {
                // The dialog's register button leads to the register dialog, which replaces this
                // one through the shared "dialog" tag.
                showRegisterDialog();
            }
        });
        dialog.show(fragTransaction, "dialog");

    }

    private void showRedeemDialog() {
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        Fragment prevFrag = fragmentManager.findFragmentByTag("dialog");
        if (prevFrag != null) {
            fragTransaction.remove(prevFrag);
        }
        fragTransaction.addToBackStack(null);
        final RedeemDialog dialog = new RedeemDialog();
        dialog.setListener(new RedeemDialog.RedeemListener() {
            @Override
            public void onRedeemSuccess(String message) {
                // Redeeming changes which books are owned, so the list is fetched again and the
                // main screen rebuilt before the dialog closes.
                refreshBooks(true);
                dialog.dismiss();
            }

            @Override
            public void onRedeemError(String message) {
                if (dialog.getView() == null) {
                    return;
                }
                Snackbar snackbar =Snackbar.make(dialog.getView(), message, Snackbar.LENGTH_LONG);
                TextView tv =snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                tv.setTextColor(Color.RED);
                snackbar.show();
            }
        });
        dialog.show(fragTransaction, "dialog");
    }

    private void showRegisterDialog() {
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        Fragment prevFrag = fragmentManager.findFragmentByTag("dialog");
        if (prevFrag != null) {
            fragTransaction.remove(prevFrag);
        }
        fragTransaction.addToBackStack(null);

        final PasswordDialog dialog = new PasswordDialog();
        dialog.setListener(new PasswordDialog.PasswordListener() {
            @Override
            public void onError(String message) {
                if (dialog.getView() == null) {
                    return;
                }
                Snackbar snackbar =Snackbar.make(dialog.getView(), message, Snackbar.LENGTH_LONG);
                TextView tv =snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                tv.setTextColor(Color.RED);
                snackbar.show();
            }

            @Override
            public void onSuccess() {
                // Shown on the main container rather than the dialog, because the dialog is
                // dismissed right after.
                String msg =getResources().getString(R.string.password_reset);
                Snackbar snackbar =Snackbar.make(findViewById(R.id.fragment_container), msg, Snackbar.LENGTH_LONG);
                TextView tv =snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                tv.setTextColor(Color.WHITE);
                snackbar.show();
                dialog.dismiss();
            }
        });
        dialog.show(fragTransaction, "dialog");
    }

    private void showProfileDialog() {
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        Fragment prevFrag = fragmentManager.findFragmentByTag("dialog");
        if (prevFrag != null) {
            fragTransaction.remove(prevFrag);
        }
        fragTransaction.addToBackStack(null);
        // The account dialog gets no listener, so nothing here reacts to what happens inside it.
        AccountDialog dialog = new AccountDialog();
        dialog.show(fragTransaction, "dialog");
    }

    private void showLogoutConfirmDialog() {
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        // This confirmation neither removes an earlier "dialog" fragment nor goes on the back
        // stack. Cancel reopens the drawer, because picking the logout item closed it.
        ConfirmDialog dForm = ConfirmDialog.newInstance(getResources().getString(R.string.confirm_logout));
        dForm.show(fragTransaction, "dialog");
        dForm.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                logoutAndRefresh();
            }

            @Override
            public void onCancel() {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
    }

    private void refreshBooks(final boolean refresh) {
        // Stores the server's book list in the session. When refresh is true it then rebuilds the
        // main screen so the ownership shown is current; when false only the stored list changes.
        // onError does nothing, so the previously stored list stays.
        apiClient.fetchBooks(sessionManager.getToken(), new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                onBooksResponse((BooksResponse) response);
            }

            @Override
            public void onError(String error) {
            }

            public void onBooksResponse(BooksResponse response) {
                sessionManager.setBooks(response.result);
                if (refresh) {
                    showMainFragment();
                }
            }
        });
    }

    public void checkSession() {
        // Reloads the settings each time, then returns at once when nobody is signed in.
        sessionManager = new UserSettings(getApplicationContext());
        ProgressRecord user = sessionManager.getUser();
        if (user == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // When offline, a stored session lasts 30 days from its last login. Example: a lastLogin
        // 31 days ago plus 30 days gives yesterday, which is before now, so the session is cleared
        // and the user is told to log in; at 29 days nothing happens.
        if (info == null|| info.getState() != NetworkInfo.State.CONNECTED) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(user.lastLogin);
            calendar.add(Calendar.DATE, 30);

            if (calendar.getTime().before(new Date())) {
                sessionManager.clear();
                updateNavigationMenu();
                showMainFragment();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.fragment_container), "Expired. Login again.", Snackbar.LENGTH_LONG);
                TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                textView.setTextColor(Color.RED);
                snackbar.show();
            }
            return;
        }
        //Check if session expired
        apiClient.fetchUserProfile(sessionManager.getToken(), new ApiCallback() {
            @Override
            public void onSuccess(Object response) {
                onProfileResponse((UserProfileResponse) response);
            }

            // Any failure of the profile request is treated as an expired session. The stored user
            // is cleared, and the signed-out menu and a fresh book list are shown.
            @Override
            public void onError(String error) {
                sessionManager.clear();
                updateNavigationMenu();
                showMainFragment();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.fragment_container), "Expired. Login again.", Snackbar.LENGTH_LONG);
                TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
                textView.setTextColor(Color.RED);
                snackbar.show();
            }

            public void onProfileResponse(UserProfileResponse response) {
                // A new record replaces the stored user with lastLogin set to now, which restarts
                // the 30-day offline window. Each device becomes one "brand model" string. A null
                // result keeps the old user, but the books are still fetched.
                if (response != null && response.result != null) {
                    ProgressRecord record = new ProgressRecord();
                    record.userId = response.result.id;
                    record.name = response.result.name;
                    record.email = response.result.email;
                    record.lastLogin = new Date();
                    record.devices = new ArrayList<>();
                    if(response.result.devices !=null) {
                        for(UserDevice device : response.result.devices) {
                            record.devices.add(device.brand +" "+ device.model);
                        }
                    }
                    sessionManager.setUser(record);
                }
                // With false the screen is not rebuilt, so whatever screen is showing when the
                // reply arrives stays in place.
                refreshBooks(false);
            }
        });
    }

    /**
     * The count is read once before popping; each inclusive pop also removes every entry above
     * the one named.
     */
    public void clearBackStack() {
        int count = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            int id = fragmentManager.getBackStackEntryAt(i).getId();
            fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void clearContainer() {
        // Removes every child view from the header_container layout.
        RelativeLayout layout = findViewById(R.id.header_container);
        layout.removeAllViews();
    }

    /**
     * A new player per click, released once the click has played; the local name hides the music
     * player field, so the background music is left alone.
     */
    public void playClickSound(){
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.click_sound);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mediaPlayer.start(); // no need to call prepare(); create() does that for you
    }

    public void showMainFragment() {
        // Used after login, logout, redeem and session expiry. Popping everything first makes the
        // new book list the only back stack entry. The music is not set here: adding the
        // transaction to the back stack fires the listener registered in onCreate, and that
        // listener updates it.
        clearBackStack();
        BookListFragment mainFragment = new BookListFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(R.id.fragment_container, mainFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void updateNavigationMenu() {
        // Clearing and inflating again means each call starts from the menu layout's defaults
        // before the four session items are shown or hidden.
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.navigation_menu);
        View header = navigationView.getHeaderView(0);
        // Signed out shows only Login; signed in hides Login and shows Profile, Redeem and Logout.
        if(sessionManager.getUser() ==null) {
            navigationView.getMenu().findItem(R.id.nav_login).setVisible(true); //Login
            navigationView.getMenu().findItem(R.id.nav_profile).setVisible(false); //Profile
            navigationView.getMenu().findItem(R.id.nav_redeem).setVisible(false); //Redeem
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false); //Logout
        } else {
            navigationView.getMenu().findItem(R.id.nav_login).setVisible(false); //Login
            navigationView.getMenu().findItem(R.id.nav_profile).setVisible(true); //Profile
            navigationView.getMenu().findItem(R.id.nav_redeem).setVisible(true); //Redeem
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(true); //Logout
        }
    }

    public void updateMusicPlayback(Fragment f){
        // Null means the fragment now in the container, which is how the back stack listener calls
        // it after a pop. Only the book list and the unit list want music; any other screen pauses
        // it, and pausing keeps the playback position for the next start.
        if(f ==null){
            f= fragmentManager.findFragmentById(R.id.fragment_container);
        }
        if((f instanceof BookListFragment)|| (f instanceof UnitListFragment)){
            musicShouldPlay =true;
        } else {
            musicShouldPlay =false;
        }

        // The flag is stored even while the player is null, so prepareMediaPlayer can follow it on
        // the next resume.
        if(musicShouldPlay){
            if(mediaPlayer!=null && !mediaPlayer.isPlaying()){
                mediaPlayer.start();
            }
        } else {
            if(mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    /**
     * With the indicator off, the toolbar shows the back icon and its clicks go to the listener
     * set in onCreate, which pops the back stack. The saved flag is also what onSaveInstanceState
     * keeps, and onKeyDown checks the toggle's state before offering to exit.
     */
    public void setDrawerIndicatorEnabled(boolean enable) {
        drawerIndicatorEnabled = enable;
        if (enable) {
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.syncState();
            toolbar.setNavigationIcon(R.drawable.menu_icon);
        } else {
            drawerToggle.setDrawerIndicatorEnabled(false);
            drawerToggle.syncState();
            toolbar.setNavigationIcon(R.drawable.back_icon);
        }
    }

    public void hideActionBarTitle() {
        // Hides the text title and shows the toolbar logo in its place; showActionBarTitle does
        // the reverse.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ImageView iv = toolbar.findViewById(R.id.toolbar_logo);
        iv.setVisibility(View.VISIBLE);
    }

    public void showActionBarTitle(String title) {
        ImageView iv = toolbar.findViewById(R.id.toolbar_logo);
        iv.setVisibility(View.GONE);
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
    }

    @Override
    public void onBookSelected(int bookNum) {
        playClickSound();
        // Book 4 opens directly, with no sign-in or ownership check, and the toolbar switches to
        // the back icon.
        if(bookNum ==4) {
            showFragment(UnitListFragment.newInstance(bookNum), true);
            setDrawerIndicatorEnabled(false);
            return;
        }
        if(sessionManager.getUser() ==null) {
            // Books 1 to 3 need a signed-in user. After the login-required message is dismissed
            // the drawer opens, so the Login item is right there.
            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
            MessageDialog msgD = MessageDialog.newInstance(getResources().getString(R.string.login_required));
            msgD.show(fragTransaction, "dialog");
            msgD.setDismissListener(new MessageDialog.MessageDismissListener() {
                @Override
                public void onDismissed() {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
            });
            return;
        }

        // Revalidates the session in the background. The ownership check below reads the books
        // already stored, not this call's reply.
        checkSession();

        BookItem[] books = sessionManager.getBooks();
        // bookNum selects titles[bookNum - 1], which is matched against the server's titles. For
        // example, bookNum 2 needs an owned item titled "Book 2"; when no owned match exists, the
        // redeem dialog opens instead.
        String[] titles = new String[]{ "Book 1", "Book 2", "Book 3" };

        if(books!=null) {
            for(BookItem book : books) {
                if(book.title.equals(titles[bookNum-1]) && book.owned) {
                    showFragment(UnitListFragment.newInstance(bookNum), true);
                    setDrawerIndicatorEnabled(false);
                    return;
                }
            }
        }
        showRedeemDialog();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Profile and Redeem do nothing for a signed-out user. For any item, the drawer closes and
        // true marks the selection as handled.
        int id = menuItem.getItemId();
        if(id ==R.id.nav_login) { //Login
            showLoginDialog();
        } else if(id ==R.id.nav_profile) { //Profile
            if(sessionManager.getUser() !=null) {
                showProfileDialog();
            }
        } else if(id ==R.id.nav_redeem) { //Redeem
            if(sessionManager.getUser() !=null) {
                showRedeemDialog();
            }
        }else if(id ==R.id.nav_logout) { //Logout
            showLogoutConfirmDialog();
        } else if(id ==R.id.nav_info) { //About
            showInfoDialog();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onUnitSelected(final int bookId, final UnitDO unit) {
        playClickSound();
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        Fragment prevFrag = fragmentManager.findFragmentByTag("dialog");
        if (prevFrag != null) {
            fragTransaction.remove(prevFrag);
        }
        fragTransaction.addToBackStack(null);

        // The unit dialog offers three modes. The id of the button pressed selects the mode
        // string, which is passed with the book id and the unit's order to a new UnitFragment.
        final ImmersiveDialog dialog = new ImmersiveDialog();
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment =null;
                int id = view.getId();
                if (id == R.id.learn_button) { // Learn
                    fragment =UnitFragment.newInstance(bookId, unit.order, "Learn");
                } else if (id == R.id.read_button) { // Read
                    fragment =UnitFragment.newInstance(bookId, unit.order, "Read");
                } else if (id == R.id.game_button) { // Game
                    fragment =UnitFragment.newInstance(bookId, unit.order, "Game");
                }
                // The dialog closes on any click; an unmatched id leaves fragment null, which
                // showFragment ignores.
                dialog.dismiss();
                showFragment(fragment, true);
            }
        });
        dialog.show(fragTransaction, "dialog");
    }

    public void showFragment(Fragment fragment, boolean addToBackstack) {
        if(fragment ==null) {
            return;
        }
        // Replaces the container content with a fade. Each back stack entry gets a random, unique
        // name. The music is updated at once with the new fragment instead of waiting for the
        // commit to run.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        transaction.replace(R.id.fragment_container, fragment);
        if(addToBackstack) {
            transaction.addToBackStack(UUID.randomUUID().toString());
        }
        transaction.commit();
        updateMusicPlayback(fragment);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only a press with the drawer closed leaves the current
        // screen.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // The back stack listener set in onCreate lets the music follow the screen after the pop.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient =new ApiClient(this);

        // The fullscreen flag is set before the layout is inflated. hideActionBarTitle needs the
        // toolbar to be installed as the action bar already.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        hideActionBarTitle();

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open_description, R.string.drawer_close_description);
        drawerToggle.syncState();
        // Reached only while the drawer indicator is off; while it is on, the toggle opens the
        // drawer instead.
        drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSupportFragmentManager().popBackStack();
            }
        });
        drawerLayout.addDrawerListener(drawerToggle);

        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);

        View header = navigationView.getHeaderView(0);
        // The drawer header's own close button does the same as swiping the drawer shut.
        ImageButton ib = header.findViewById(R.id.close_drawer_button);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        fragmentManager = getSupportFragmentManager();
        // Every pop (Back key, toolbar arrow, a screen's own exit) lets the music follow the screen.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateMusicPlayback(null);
            }
        });
        // Fragments survive recreation, so the first book list is added only on a fresh start. It
        // is not put on the back stack, so it stays at the bottom under every later screen.
        List<Fragment> fragments = fragmentManager.getFragments();
        if(fragments ==null || fragments.size() ==0 ) {
            BookListFragment mainFragment = BookListFragment.newInstance();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.fragment_container, mainFragment);
            transaction.commit();
            updateMusicPlayback(mainFragment);
        }
        // The top level starts with the menu icon; after recreation, onRestoreInstanceState may
        // switch it to the back icon.
        setDrawerIndicatorEnabled(true);

        // Order matters: checkSession creates sessionManager, which updateNavigationMenu reads.
        checkSession();
        updateNavigationMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getSupportActionBar().show();
            // On the top-level screen (menu icon showing, drawer closed), Back asks before calling
            // finish() and the key is consumed. Anywhere else it goes on to onBackPressed. The
            // action bar is shown again on every Back press.
            if(drawerToggle.isDrawerIndicatorEnabled() && !drawerLayout.isDrawerOpen(Gravity.START)) {
                FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                ConfirmDialog dForm = ConfirmDialog.newInstance(getResources().getString(R.string.confirm_exit));
                dForm.show(fragTransaction, "dialog");
                dForm.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is passed through to the default handling.
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is fully released here and rebuilt in onResume, so after each pause the track
        // starts again from its beginning.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key has to match the one written in onSaveInstanceState.
        drawerIndicatorEnabled =savedInstanceState.getBoolean("DrawerState");
        setDrawerIndicatorEnabled(drawerIndicatorEnabled);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        hideSystemUi();
        prepareMediaPlayer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("DrawerState", drawerIndicatorEnabled);
    }

}
