/*
 * Drives the home screen through Robolectric. The splash hands over to MainActivity, books 1 to 3
 * are gated by sign-in and ownership, and unit rows show stars from recorded steps. Back keys,
 * toolbar back and the background music follow screen changes. Each test builds its activity with
 * the base class's helpers, and the static helpers here read the fragment in
 * R.id.fragment_container and the dialog tagged "dialog". A create listener installed before each
 * test collects every MediaPlayer into players, so music() can find the background music player at
 * any point.
 */
package com.dorlavel.siol;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import app.api.UserSettings;
import app.ui.binding.UnitBinding;
import app.ui.dialogs.ConfirmDialog;
import app.ui.dialogs.MessageDialog;
import app.ui.dialogs.RedeemDialog;
import app.unit.BookListFragment;
import app.unit.UnitFragment;
import app.unit.UnitListFragment;
import recorddb.ProgressTracker;

public class HomeJobsTest extends AppTest {
    /**
     * Index 0 is a placeholder so that book numbers 1 to 4 index the array directly, as in
     * BOOKS[4] for R.id.btn_book4.
     */
    static final int[] BOOKS = {0, R.id.btn_book1, R.id.btn_book2, R.id.btn_book3, R.id.btn_book4};
    /**
     * Static so the static helpers can read it; it is cleared before each test because it outlives
     * the test instance.
     */
    static List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        players.clear();
        // Installed before the test builds any activity, so the background music player that
        // MainActivity creates is caught too.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
    }

    /** The newest background music player. */
    static MediaPlayer music() {
        // players keeps creation order, so the loop's last match is the newest music player; the
        // result is null when no player has background_music as its source.
        MediaPlayer last = null;
        for (MediaPlayer mp : players) {
            if (shadowOf(mp).getSourceResId() == R.raw.background_music) {
                last = mp;
            }
        }
        return last;
    }

    /** A book button of the home screen on show (a replaced one may still be fading out). */
    static ImageButton book(MainActivity a, int book) {
        return screen(a).getView().findViewById(BOOKS[book]);
    }

    static int icon(MainActivity a, int book) {
        // Gives the drawable resource id the button's image was created from, which tells
        // book1_off apart from book4_on and the like.
        return shadowOf(book(a, book).getDrawable()).getCreatedFromResId();
    }

    static Fragment screen(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static DialogFragment dialog(MainActivity a) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static void open(MainActivity a, int book) {
        click(book(a, book));
        idleFor(100); // lets the unit list lay out
    }

    /** Title and number of lit stars of the unit list's row at pos, e.g. "Unit 1 Toys/2". */
    static String row(MainActivity a, int pos) {
        // The unit list fragment's root view is itself the RecyclerView, so the cast holds only
        // while that list is on screen.
        RecyclerView rv = (RecyclerView) screen(a).getView();
        // The row must be laid out, which is why open() idles 100 ms after the click; a row not
        // yet bound gives a null holder here.
        UnitBinding b = DataBindingUtil.getBinding(rv.findViewHolderForAdapterPosition(pos).itemView);
        int lit = 0;
        for (int i = 0; i < b.container.getChildCount(); i++) {
            ImageView star = (ImageView) b.container.getChildAt(i);
            // A star counts as lit only if its drawable came from star_on; any other drawable
            // counts as unlit.
            lit += shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.star_on ? 1 : 0;
        }
        return b.titleView.getText() + "/" + lit;
    }

    @Test
    public void launchPlaysIntroThenHomeWithBooksDrawerAndMusic() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.version_text)).getText().toString());
        VideoView video = splash.findViewById(R.id.intro_video);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.intro));
        // Calling the completion listener by hand ends the intro video, which makes the splash
        // start MainActivity and finish itself.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity a = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        assertTrue(screen(a) instanceof BookListFragment);
        assertEquals(R.drawable.book1_off, icon(a, 1));
        assertEquals(R.drawable.book2_off, icon(a, 2));
        assertEquals(R.drawable.book3_off, icon(a, 3));
        // With nobody signed in, only book 4 shows its on icon, and books 1 to 3 show their off
        // icons.
        assertEquals(R.drawable.book4_on, icon(a, 4));
        NavigationView nav = a.findViewById(R.id.navigation_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_login).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_logout).isVisible());
        assertTrue(music().isPlaying());
    }

    @Test
    public void book4OpensUnitListWithoutSignIn() {
        MainActivity a = startMain();
        open(a, 4);
        assertTrue(screen(a) instanceof UnitListFragment);
        assertEquals("Book 4", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Unit 1 Toys/0", row(a, 0));
        assertEquals("Unit 2 Sea/0", row(a, 1));
    }

    static boolean drawerShown(MainActivity a) {
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // The drawer slides over 300 ms of looper time, and computeScroll then applies one frame
        // so that isDrawerVisible reflects the slide.
        idleFor(300);
        drawer.computeScroll(); // one animation frame; Robolectric draws none
        return drawer.isDrawerVisible(Gravity.START);
    }

    @Test
    public void books1To3NeedSignInThenOwnership() {
        MainActivity a = startMain();
        click(book(a, 1));
        // A signed-out tap on book 1 opens a message dialog instead of the unit list; its OK
        // button then opens the drawer, whose login item is visible at launch.
        MessageDialog msg = (MessageDialog) dialog(a);
        assertEquals(a.getString(R.string.login_required),
                ((TextView) msg.getView().findViewById(R.id.message_text)).getText().toString());
        assertFalse(drawerShown(a));
        click(msg.getView().findViewById(R.id.ok_button));
        assertTrue(drawerShown(a));

        // After this sign-in, book 1 offers a redeem dialog while book 2 opens straight into its
        // units, so ownership is judged book by book.
        AccountJobsTest.signIn(a, "books@home.test", 2);
        click(book(a, 1));
        assertTrue(dialog(a) instanceof RedeemDialog);
        dialog(a).dismiss();
        idle();
        open(a, 2);
        assertTrue(screen(a) instanceof UnitListFragment);
        assertEquals("Unit 1 Fruit/0", row(a, 0));
    }

    @Test
    public void starsCountRecordedStepsOfTheUser() {
        ProgressTracker records = new ProgressTracker(RuntimeEnvironment.getApplication());
        // Two steps of user 0 on book 4 unit 1 light two stars while nobody is signed in; the row
        // of user 99 on unit 2 lights none, so only the current user's rows count.
        records.insertRecord(0, 4, 1, "Learn");
        records.insertRecord(0, 4, 1, "Read");
        records.insertRecord(99, 4, 2, "Learn");
        MainActivity a = startMain();
        open(a, 4);
        assertEquals("Unit 1 Toys/2", row(a, 0));
        assertEquals("Unit 2 Sea/0", row(a, 1));

        // Goes back to the book list so that the unit list is built again after sign-in.
        back(a);
        AccountJobsTest.signIn(a, "stars@home.test");
        int user = new UserSettings(a).getUser().userId;
        for (String mode : new String[]{"Learn", "Read", "Game"}) {
            records.insertRecord(user, 4, 2, mode);
        }
        // Signed in, the rows of user 0 no longer count: unit 1 drops to 0 stars and unit 2 shows
        // the user's three modes as 3 stars.
        open(a, 4);
        assertEquals("Unit 1 Toys/0", row(a, 0));
        assertEquals("Unit 2 Sea/3", row(a, 1));
    }

    static void back(MainActivity a) {
        // Sends both the down and the up event, as a real key press delivers them; idle then runs
        // the fragment or dialog work that results.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backAtTopLevelAsksToLeave() {
        MainActivity a = startMain();
        back(a);
        ConfirmDialog confirm = (ConfirmDialog) dialog(a);
        assertEquals(a.getString(R.string.confirm_exit),
                ((TextView) confirm.getView().findViewById(R.id.message_text)).getText().toString());
        // Back at the top level only asks; the activity finishes once the dialog's OK button is
        // clicked.
        assertFalse(a.isFinishing());
        click(confirm.getView().findViewById(R.id.ok_button));
        assertTrue(a.isFinishing());
    }

    @Test
    public void backAndToolbarBackGoOneScreenBackWithMusicOnListsOnly() {
        MainActivity a = startMain();
        open(a, 4);
        assertTrue(music().isPlaying());
        // Entering a unit stops the music; going back to the unit list or the book list plays it
        // again.
        learnFirstUnit(a);
        assertTrue(screen(a) instanceof UnitFragment);
        assertFalse(music().isPlaying());

        back(a);
        assertTrue(screen(a) instanceof UnitListFragment);
        assertTrue(music().isPlaying());

        learnFirstUnit(a);
        toolbarBack(a);
        assertTrue(screen(a) instanceof UnitListFragment);
        assertTrue(music().isPlaying());
        toolbarBack(a);
        assertTrue(screen(a) instanceof BookListFragment);
        assertTrue(music().isPlaying());
    }

    private static void learnFirstUnit(MainActivity a) {
        // Taps row 0 of the unit list, which opens the mode dialog, then taps that dialog's learn
        // button.
        click(((RecyclerView) screen(a).getView()).findViewHolderForAdapterPosition(0).itemView);
        click(dialog(a).getView().findViewById(R.id.learn_button));
    }

    private static void toolbarBack(MainActivity a) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is an ImageButton child, so clicking each such child
            // presses the up arrow; any other ImageButton in the toolbar would be clicked as well.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                click(toolbar.getChildAt(i));
            }
        }
    }
}
