/*
 * Runs the account flows end to end on MainActivity against AppTest's test API: sign-in, refused
 * and empty replies, registration, the reset-password link, redeeming a code, the profile,
 * sign-out, the about page, and the session check with and without a network. Static helpers work
 * the drawer and dialogs as a user would and read snackbars from a window's view tree. signIn and
 * stored set up the sessions other tests start from. Replies arrive asynchronously, so tests poll
 * with waitFor, and snack lets each snackbar time out so the next assertion reads a new one.
 */
package com.dorlavel.siol;

import static com.dorlavel.siol.HomeJobsTest.dialog;
import static com.dorlavel.siol.HomeJobsTest.icon;
import static com.dorlavel.siol.HomeJobsTest.screen;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;

import app.api.UserSettings;
import app.ui.dialogs.AboutDialog;
import app.ui.dialogs.AccountDialog;
import app.ui.dialogs.ConfirmDialog;
import app.ui.dialogs.LoginDialog;
import app.ui.dialogs.PasswordDialog;
import app.ui.dialogs.RedeemDialog;
import app.unit.BookListFragment;
import model.ProgressRecord;

public class AccountJobsTest extends AppTest {
    /**
     * The text view inside a Material snackbar; finding it under a window's root is how the
     * helpers tell that a snackbar is showing.
     */
    static final int SNACK = com.google.android.material.R.id.snackbar_text;

    /** Chooses a drawer item as a tap on it does. */
    static void nav(MainActivity a, int item) {
        NavigationView nav = a.findViewById(R.id.navigation_view);
        // Checking visibility first limits the helper to items a user could actually see in the
        // drawer.
        assertTrue(nav.getMenu().findItem(item).isVisible());
        nav.getMenu().performIdentifierAction(item, 0);
        // Idling runs the queued work, so the chosen dialog or screen is showing when nav returns.
        idle();
    }

    static void type(View root, int field, String text) {
        ((TextView) root.findViewById(field)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits, letting animations run, for a snackbar in root's window and gives its text. */
    static String shown(View root) {
        waitFor(() -> {
            // Each poll advances the looper by 100 ms, so the snackbar's show animation moves
            // forward between checks.
            idleFor(100);
            return root.findViewById(SNACK) != null;
        });
        return text(root, SNACK);
    }

    /** The snackbar text shown in root's window; then lets it time out so the next one is new. */
    static String snack(View root) {
        String shown = shown(root);
        // 5000 ms outlasts the snackbar's display time; the assertion after it confirms the
        // snackbar has gone.
        idleFor(5000);
        assertNull(root.findViewById(SNACK));
        return shown;
    }

    static View window(MainActivity a) {
        return a.getWindow().getDecorView();
    }

    static View dialogWindow(MainActivity a) {
        // Messages raised from inside a dialog appear in the dialog's own window, not the
        // activity's, so tests pick whichever window they expect.
        return dialog(a).requireDialog().getWindow().getDecorView();
    }

    /** Fills the drawer's sign-in dialog and taps sign in. */
    static void login(MainActivity a, String email, String password) {
        nav(a, R.id.nav_login);
        View v = dialog(a).getView();
        type(v, R.id.email_field, email);
        type(v, R.id.password_field, password);
        click(v.findViewById(R.id.login_button));
    }

    static void rename(UserSettings s, String name) {
        ProgressRecord user = s.getUser();
        user.name = name;
        // The changed record only takes effect once it is written back with setUser.
        s.setUser(user);
    }

    /**
     * A new user "Ann" owning the given books signs in; returns once the books are stored and the
     * rebuilt home screen's own session check has refreshed the profile, so no later profile reply
     * can bring back a session a test ends.
     */
    static void signIn(MainActivity a, String email, int... owned) {
        api.addUser(email, "secret", "Ann");
        for (int book : owned) {
            api.grantBook(email, book);
        }
        UserSettings s = new UserSettings(a);
        // A one-element array so the anonymous callback can set the flag.
        boolean[] checking = {false};
        FragmentManager.FragmentLifecycleCallbacks home = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                if (f instanceof BookListFragment) {
                    checking[0] = true;
                    rename(s, "?"); // the check just sent puts the name back,
                    s.setBooks(null); // then stores the books again
                }
            }
        };
        a.getSupportFragmentManager().registerFragmentLifecycleCallbacks(home, false);
        login(a, email, "secret");
        // Waiting for both the restored name and the restored books makes sure the check started
        // on resume has finished, not just the sign-in.
        waitFor(() -> checking[0] && "Ann".equals(s.getUser().name) && s.getBooks() != null);
        // Removed so later resumes in the same test no longer reset the name or the books.
        a.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(home);
        assertEquals("Signed in.", snack(window(a)));
    }

    static boolean menuSignedIn(MainActivity a) {
        NavigationView nav = a.findViewById(R.id.navigation_view);
        // Profile, redeem and sign-out must show together and sign-in exactly when they do not;
        // any other mix fails here.
        boolean in = nav.getMenu().findItem(R.id.nav_profile).isVisible();
        assertEquals(in, nav.getMenu().findItem(R.id.nav_redeem).isVisible());
        assertEquals(in, nav.getMenu().findItem(R.id.nav_logout).isVisible());
        assertEquals(!in, nav.getMenu().findItem(R.id.nav_login).isVisible());
        return in;
    }

    @Test
    public void signInStoresSessionSwitchesMenuAndRefreshesBooks() {
        MainActivity a = startMain();
        signIn(a, "sign@in.test", 2);
        UserSettings s = new UserSettings(a);
        assertEquals("sign@in.test", s.getUser().email);
        assertNotNull(s.getToken());
        assertTrue(menuSignedIn(a));
        assertNull(dialog(a));
        // icon gives the drawable of book button n: book 2 was granted, book 1 was not.
        assertEquals(R.drawable.book2_on, icon(a, 2));
        assertEquals(R.drawable.book1_off, icon(a, 1));
    }

    @Test
    public void refusedSignInShowsServerMessage() {
        MainActivity a = startMain();
        api.addUser("refused@in.test", "secret", "Ann");
        login(a, "refused@in.test", "wrong");
        // The sign-in dialog stays open after a refusal, so the message appears in its window.
        assertEquals("Wrong email or password.", snack(dialogWindow(a)));
        assertNull(new UserSettings(a).getUser());
        assertFalse(menuSignedIn(a));
    }

    @Test
    public void signInAnsweredWithAnEmptyBodyShowsAnError() throws Exception {
        MainActivity a = startMain();
        HttpServer host = replying(200, "");
        // The dialog is opened while apiAt names host, which answers with 200 and an empty body.
        apiAt(host);
        nav(a, R.id.nav_login);
        apiAt(null);
        // The fields are sent blank; the expected message is the generic error, not a field check.
        click(dialog(a).getView().findViewById(R.id.login_button));
        assertEquals(a.getString(R.string.generic_error), snack(dialogWindow(a)));
        assertNull(new UserSettings(a).getUser());
        host.stop(0);
    }

    @Test
    public void registerChecksFieldsThenRegisters() {
        MainActivity a = startMain();
        nav(a, R.id.nav_login);
        click(dialog(a).getView().findViewById(R.id.register_button));
        View v = dialog(a).getView();
        assertTrue(dialog(a) instanceof PasswordDialog);
        String invalid = a.getString(R.string.register_invalid_input);
        click(v.findViewById(R.id.register_button));
        // With every field empty, registration is refused before any request.
        assertEquals(invalid, snack(dialogWindow(a)));
        type(v, R.id.email_field, "new@user.test");
        type(v, R.id.name_field, "Ben");
        type(v, R.id.password_field, "pw123");
        type(v, R.id.confirm_password_field, "pw124");
        click(v.findViewById(R.id.register_button));
        // A confirmation that differs from the password, pw124 against pw123, is refused with the
        // same message.
        assertEquals(invalid, snack(dialogWindow(a)));
        type(v, R.id.confirm_password_field, "pw123");
        click(v.findViewById(R.id.register_button));
        assertEquals(a.getString(R.string.password_reset), snack(window(a)));
        // Success reports in the activity's window and goes back to the sign-in dialog.
        assertTrue(dialog(a) instanceof LoginDialog);

        login(a, "new@user.test", "pw123");
        // login does not wait for the reply, so the test polls until the user record is stored.
        waitFor(() -> new UserSettings(a).getUser() != null);
        assertEquals("Ben", new UserSettings(a).getUser().name);
    }

    @Test
    public void forgotPasswordOpensResetPageInBrowser() {
        MainActivity a = startMain();
        nav(a, R.id.nav_login);
        click(dialog(a).getView().findViewById(R.id.forgot_password_button));
        Intent browse = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // Only the path is checked, so the test does not depend on the host the reset page lives
        // on.
        assertEquals("/password/reset", browse.getData().getPath());
    }

    @Test
    public void redeemRefusesEmptyAndUngrantedCodesAndUnlocksGrantedOne() {
        MainActivity a = startMain();
        signIn(a, "redeem@in.test");
        nav(a, R.id.nav_redeem);
        View v = dialog(a).getView();
        assertTrue(dialog(a) instanceof RedeemDialog);
        click(v.findViewById(R.id.redeem_button));
        // An empty code gets the same refusal as a code that was never granted.
        assertEquals("Redeem Fail!", snack(dialogWindow(a)));
        type(v, R.id.code_field, "SN-3");
        type(v, R.id.password_field, "1234");
        click(v.findViewById(R.id.redeem_button));
        assertEquals("Redeem Fail!", snack(dialogWindow(a)));

        // Once the code and password are granted for book 3, the same tap with the same fields
        // succeeds.
        api.grantCode("SN-3", "1234", 3);
        click(v.findViewById(R.id.redeem_button));
        // Success updates book 3's button on the home screen, stores the books and closes the
        // dialog.
        waitFor(() -> icon(a, 3) == R.drawable.book3_on);
        assertTrue(new UserSettings(a).getBooks()[2].owned);
        assertNull(dialog(a));

        // A refusal that arrives once the dialog is closed is dropped.
        nav(a, R.id.nav_redeem);
        View closed = dialog(a).getView();
        type(closed, R.id.code_field, "SN-3");
        type(closed, R.id.password_field, "1234");
        // performClick is called on the view and close is tapped straight after, so the reply is
        // handled with the dialog already gone.
        closed.findViewById(R.id.redeem_button).performClick();
        click(closed.findViewById(R.id.close_button));
        View bar = closed.findViewById(R.id.progress_bar);
        // The progress bar going back to GONE shows the reply has been handled.
        waitFor(() -> bar.getVisibility() == View.GONE);
        assertNull(dialog(a));
    }

    @Test
    public void profileShowsEmailNameDevicesAndOwnedBooks() {
        MainActivity a = startMain();
        signIn(a, "profile@in.test", 2, 4);
        nav(a, R.id.nav_profile);
        View v = dialog(a).getView();
        assertTrue(dialog(a) instanceof AccountDialog);
        assertEquals("profile@in.test", text(v, R.id.email_field));
        assertEquals("Ann", text(v, R.id.name_field));
        // The single device recorded at sign-in is shown against a limit of three.
        assertEquals("1 of 3 devices", text(v, R.id.device_count_text));
        assertEquals(View.VISIBLE, v.findViewById(R.id.book2_image).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.book3_image).getVisibility());
        // Books 2 and 4 were granted; book 3's image stays hidden.
        assertEquals(View.VISIBLE, v.findViewById(R.id.book4_image).getVisibility());
    }

    @Test
    public void logoutClearsSessionMenuAndHome() {
        MainActivity a = startMain();
        signIn(a, "logout@in.test", 1);
        assertEquals(R.drawable.book1_on, icon(a, 1));
        nav(a, R.id.nav_logout);
        ConfirmDialog confirm = (ConfirmDialog) dialog(a);
        assertEquals("Sign out?", text(confirm.getView(), R.id.message_text));
        click(confirm.getView().findViewById(R.id.ok_button));
        UserSettings s = new UserSettings(a);
        waitFor(() -> s.getUser() == null);
        // Idling after the session is gone lets the menu and home screen catch up.
        idle();
        assertNull(s.getToken());
        assertFalse(menuSignedIn(a));
        assertTrue(screen(a) instanceof BookListFragment);
        // The home screen is rebuilt with book 1 shown as not owned.
        assertEquals(R.drawable.book1_off, icon(a, 1));
    }

    @Test
    public void aboutLoadsBundledPage() {
        MainActivity a = startMain();
        nav(a, R.id.nav_info);
        assertTrue(dialog(a) instanceof AboutDialog);
        WebView web = dialog(a).getView().findViewById(R.id.web_view);
        assertEquals("file:///android_asset/about_us.html", shadowOf(web).getLastLoadedUrl());
    }

    /** A session stored by an earlier sign-in, confirmed daysAgo days ago. */
    static UserSettings stored(String token, int daysAgo) {
        ProgressRecord user = new ProgressRecord();
        user.email = "kept@in.test";
        user.devices = new ArrayList<>();
        // The long factor keeps the product out of int range: 31 days is 2,678,400,000 ms, more
        // than Integer.MAX_VALUE.
        user.lastLogin = new Date(System.currentTimeMillis() - daysAgo * 86400000L);
        UserSettings s = new UserSettings(RuntimeEnvironment.getApplication());
        s.setUser(user);
        s.setToken(token);
        return s;
    }

    @Test
    public void offlineSessionLastsThirtyDays() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the session check has only the stored lastLogin to go on.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        UserSettings s = stored("offline", 29);
        MainActivity a = startMain();
        // A login confirmed 29 days ago still counts as signed in.
        assertTrue(menuSignedIn(a));
        // Overwrites the stored record with one dated 31 days back, past the 30-day limit, before
        // checking again.
        stored("offline", 31);
        a.checkSession();
        idle();
        assertNull(s.getUser());
        assertFalse(menuSignedIn(a));
        assertEquals("Expired. Login again.", snack(window(a)));
    }

    @Test
    public void onlineSessionCheckRefreshesProfile() {
        MainActivity a = startMain();
        signIn(a, "online@in.test");
        UserSettings s = new UserSettings(a);
        rename(s, "Old");
        // Online, the check fetches the profile again and puts back the server's name over the
        // local change.
        a.checkSession();
        waitFor(() -> "Ann".equals(s.getUser().name));
    }

    @Test
    public void onlineSessionCheckEndsRefusedSession() {
        UserSettings s = stored("refused", 0);
        MainActivity a = startMain();
        // onCreate and the home screen's onResume both check, so two refusals may arrive.
        assertEquals("Expired. Login again.", shown(window(a)));
        assertNull(s.getUser());
        assertFalse(menuSignedIn(a));
    }
}
