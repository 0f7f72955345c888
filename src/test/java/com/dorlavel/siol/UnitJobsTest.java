/*
 * Exercises one unit of a book, opened from the home screen, in its Learn, Read and Game modes,
 * with media fetched from the local media host. Each test starts MainActivity in start(), which
 * also collects every MediaPlayer created into players. openUnit and pickUnit walk from the book
 * button to the first unit row and then the mode button, ending on a UnitFragment. mode() reads
 * the child fragment that UnitFragment shows for the chosen mode. Progress is checked through
 * ProgressTracker rows keyed by user, book, unit and mode, and time is advanced with idleFor on
 * the main looper.
 */
package com.dorlavel.siol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PREPARING;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.api.UserSettings;
import app.ui.binding.PageItemBinding;
import app.ui.dialogs.FullscreenDialog;
import app.ui.dialogs.ImmersiveDialog;
import app.unit.GameFragment;
import app.unit.LearnFragment;
import app.unit.ReadListFragment;
import app.unit.UnitFragment;
import app.unit.UnitListFragment;
import app.unit.VideoFragment;
import app.unit.VideoFragment2;
import recorddb.ProgressTracker;

/** A unit opened from the home screen in its Learn, Read and Game modes. */
public class UnitJobsTest extends AppTest {
    /**
     * An instance field, so each test starts with an empty list; the listener in start() fills it
     * in creation order.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private MainActivity activity;
    private ProgressTracker records;

    @Before
    public void start() {
        // Set before startMain so that players made while the home screen starts are recorded as
        // well.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        activity = startMain();
        records = new ProgressTracker(activity);
    }

    private UnitFragment openUnit(int bookButton, int modeButton) {
        click(view(bookButton));
        return pickUnit(modeButton);
    }

    /** Taps the first unit of the list on screen and the mode button in the dialog it opens. */
    private UnitFragment pickUnit(int modeButton) {
        // Child 0 of the list's root view is the first unit row; the cast assumes the unit list is
        // the current screen.
        click(((ViewGroup) current().requireView()).getChildAt(0));
        // The mode dialog is found by its "dialog" tag; the assertion fails early if the row
        // opened something else.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof ImmersiveDialog);
        click(((DialogFragment) dialog).requireDialog().findViewById(modeButton));
        return (UnitFragment) current();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static Fragment mode(UnitFragment unit) {
        return unit.getChildFragmentManager().findFragmentById(R.id.unit_container);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int drawable(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /** The player whose source is the media host's address of path (e.g. "4/Audio/ball.mp3"). */
    private MediaPlayer player(String path) {
        // Matches on each player's current data source, so a player that is reused for several
        // sources is found by whatever it plays now.
        DataSource source = DataSource.toDataSource(media.url() + "/" + path);
        for (MediaPlayer p : players) {
            if (source.equals(shadowOf(p).getDataSource())) {
                return p;
            }
        }
        throw new AssertionError("nothing plays " + path);
    }

    @Test
    public void unitOpensChosenMode() {
        // The four arrays are indexed alike: entry m of each belongs to the same mode button.
        int[] buttons = {R.id.learn_button, R.id.read_button, R.id.game_button};
        int[] normal = {R.drawable.learn_button_normal, R.drawable.read_button_normal, R.drawable.game_button_normal};
        int[] selected = {R.drawable.learn_button_selected, R.drawable.read_button_selected, R.drawable.game_button_selected};
        Class<?>[] screens = {LearnFragment.class, VideoFragment.class, GameFragment.class};
        click(view(R.id.btn_book4));
        for (int m = 0; m < 3; m++) {
            UnitFragment unit = pickUnit(buttons[m]);
            assertEquals("Unit 1 Toys", activity.getSupportActionBar().getTitle());
            assertTrue(screens[m].isInstance(mode(unit)));
            for (int b = 0; b < 3; b++) {
                // Only the chosen mode's header button shows its selected drawable, and the other
                // two show their normal one.
                assertEquals(b == m ? selected[b] : normal[b], drawable(buttons[b]));
            }
            // Goes back to the unit list so that the next pickUnit finds the first row again.
            activity.onBackPressed();
            idle();
        }
        // The header's mode buttons switch the screen in place.
        UnitFragment unit = pickUnit(R.id.learn_button);
        // This game button sits in the unit header, and it replaces the child fragment inside the
        // same UnitFragment instance.
        click(view(R.id.game_button));
        assertTrue(mode(unit) instanceof GameFragment);
        assertEquals(R.drawable.game_button_selected, drawable(R.id.game_button));
        assertEquals(R.drawable.learn_button_normal, drawable(R.id.learn_button));
    }

    @Test
    public void learnShowsCardsPlaysWordsAndRecords() throws Exception {
        openUnit(R.id.btn_book4, R.id.learn_button);
        ViewPager pager = view(R.id.view_pager);
        ViewGroup boxes = view(R.id.check_box_container);
        // Each word comes with the 1-based positions of its red letters: "3" for ball marks the
        // first l, "1,3" for doll marks the d and the first l, and "" means none.
        String[][] words = {{"ball", "3"}, {"kite", "1"}, {"doll", "1,3"}, {"drum", ""}, {"car", "2"}, {"boat", "1,2"}};
        assertEquals(6, boxes.getChildCount());
        for (int i = 0; i < 6; i++) {
            // Showing card i plays its word and checks its box; the pager keeps neighbouring cards
            // as children too, so the card is found by its text.
            pager.setCurrentItem(i);
            idle();
            String word = words[i][0];
            String red = null;
            for (int c = 0; c < pager.getChildCount(); c++) {
                TextView card = pager.getChildAt(c).findViewById(R.id.word_text);
                if (card.getText().toString().equals(word)) {
                    Spanned spanned = (Spanned) card.getText();
                    red = "";
                    for (ForegroundColorSpan span : spanned.getSpans(0, word.length(), ForegroundColorSpan.class)) {
                        int end = spanned.getSpanEnd(span);
                        // Each red span covers exactly one letter, so its end is that letter's
                        // 1-based position; for ball, the span from 2 to 3 gives "3".
                        assertEquals(end - 1, spanned.getSpanStart(span));
                        red += (red.isEmpty() ? "" : ",") + end;
                    }
                }
            }
            assertEquals(word, words[i][1], red);
            String audio = "4/Audio/" + word + ".mp3";
            assertEquals(STARTED, shadowOf(player(audio)).getState());
            // Also fetches the word's audio straight from the media host, so a 200 shows that the
            // URL given to the player is served.
            HttpURLConnection served = (HttpURLConnection) new URL(media.url() + "/" + audio).openConnection();
            assertEquals(200, served.getResponseCode());
            served.disconnect();
            for (int b = 0; b < 6; b++) {
                // Boxes 0 to i are checked and the rest are not; for i = 2, that means the first
                // three boxes.
                assertEquals(b <= i, ((CheckBox) boxes.getChildAt(b)).isChecked());
            }
            // Learn is recorded only once the sixth card is shown, and for user 0 since nobody has
            // signed in.
            assertEquals(i == 5, records.hasRecord(0, 4, 1, "learn"));
        }
        // Coming back to the last card records nothing more (stars count rows).
        pager.setCurrentItem(4);
        idle();
        pager.setCurrentItem(5);
        idle();
        // After stepping back to card 4 and forward to card 5, the unit still has exactly one row.
        assertEquals(1, records.countRecords(0, 4, 1));
    }

    @Test
    public void readPlaysVideoRecordsAndOpensFullScreen() {
        openUnit(R.id.btn_book4, R.id.read_button);
        // The player exists as soon as Read opens; the base class gives every media source a 3000
        // ms duration, hence "00:03".
        MediaPlayer video = player("4/Video/b4u1.mp4");
        assertEquals("00:03", text(R.id.duration_text));
        click(view(R.id.play_button));
        assertTrue(shown(R.id.pause_button) && !shown(R.id.play_button));
        // 1500 ms of playback shows as "00:01", so the elapsed text drops the part below a second.
        idleFor(1500);
        assertEquals("00:01", text(R.id.elapsed_text));
        click(view(R.id.pause_button));
        assertTrue(shown(R.id.play_button) && !shown(R.id.pause_button));
        SeekBar bar = view(R.id.seek_bar);
        // A user change of the seek bar to 2000 ms moves the player, so after play the elapsed
        // text reads "00:02".
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
        idle();
        click(view(R.id.play_button));
        assertEquals("00:02", text(R.id.elapsed_text));
        // Playing alone records nothing; 2000 + 1500 ms passes the 3000 ms end, and the Read
        // record appears with completion.
        assertFalse(records.hasRecord(0, 4, 1, "read"));
        idleFor(1500);
        assertEquals(PLAYBACK_COMPLETED, shadowOf(video).getState());
        assertTrue(records.hasRecord(0, 4, 1, "read"));

        // The detail button swaps the whole unit screen for the full-screen video and hides the
        // toolbar; its back button restores a UnitFragment in Read mode.
        click(view(R.id.detail_button));
        assertTrue(current() instanceof VideoFragment2);
        assertFalse(shown(R.id.toolbar));
        click(current().requireView().findViewById(R.id.back_button));
        assertTrue(mode((UnitFragment) current()) instanceof VideoFragment);
        assertTrue(shown(R.id.toolbar));
    }

    private void drag(SeekBar bar) {
        // Sends the touch start, a user change to 1000 ms and the touch stop, which are the calls
        // a real drag makes, then runs the posted work.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        listener.onProgressChanged(bar, 1000, true);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    @Test
    public void withoutNetworkTheVideoSeekBarsDoNothing() {
        // A null active network makes the device look offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        openUnit(R.id.btn_book4, R.id.read_button);
        drag(current().requireView().findViewById(R.id.seek_bar));
        click(view(R.id.detail_button));
        assertTrue(current() instanceof VideoFragment2);
        drag(current().requireView().findViewById(R.id.seek_bar));
        // Passes when neither drag throws and the full-screen video stays on screen.
        assertTrue(current() instanceof VideoFragment2);
    }

    /** Taps view, whose sound the media host serves in two seconds: the tap returns at once. */
    private void tapSlow(View view, String sound) {
        // Gives this source a 2000 ms preparation delay, so its player stays PREPARING until 2000
        // ms of looper time pass.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.url() + "/" + sound),
                new ShadowMediaPlayer.MediaInfo(3000, 2000));
        long before = SystemClock.uptimeMillis();
        view.performClick();
        // The click must return in under 2000 ms of clock time, which shows that the tap does not
        // wait for preparation to end.
        assertTrue(sound, SystemClock.uptimeMillis() - before < 2000);
        MediaPlayer p = player(sound);
        assertEquals(PREPARING, shadowOf(p).getState());
        idleFor(2000);
        assertEquals(STARTED, shadowOf(p).getState());
    }

    @Test
    public void aSlowHostLeavesTheScreenFreeWhileAWordOrLineLoads() {
        openUnit(R.id.btn_book4, R.id.learn_button);
        tapSlow(view(R.id.word_text), "4/Audio/ball_detail.mp3");
        click(view(R.id.read_button));
        click(view(R.id.back_button));
        RecyclerView list = view(R.id.subtitle_list);
        tapSlow(list.getChildAt(1), "4/Audio/b4u1s2.mp3");
    }

    @Test
    public void readListPlaysLinesInTurnAndTappedLineAlone() {
        UnitFragment unit = openUnit(R.id.btn_book4, R.id.read_button);
        click(view(R.id.back_button));
        assertTrue(mode(unit) instanceof ReadListFragment);
        RecyclerView list = view(R.id.subtitle_list);
        String[] lines = {"I kick the ball.", "The kite flies high.", "My car is fast."};
        for (int i = 0; i < 3; i++) {
            // The list shows the unit's lines in order, with one TextView per row.
            assertEquals(lines[i], ((TextView) list.getChildAt(i)).getText().toString());
        }
        int selected = activity.getColor(R.color.text_selected);
        MediaPlayer p = player("4/Audio/b4u1s1.mp3");
        assertEquals(STARTED, shadowOf(p).getState());
        assertEquals(selected, ((TextView) list.getChildAt(0)).getCurrentTextColor());
        idleFor(3000);
        assertEquals(p, player("4/Audio/b4u1s2.mp3"));
        assertEquals(STARTED, shadowOf(p).getState());
        assertEquals(selected, ((TextView) list.getChildAt(1)).getCurrentTextColor());
        assertTrue(selected != ((TextView) list.getChildAt(0)).getCurrentTextColor());
        click(list.getChildAt(0));
        assertEquals(p, player("4/Audio/b4u1s1.mp3"));
        idleFor(3000);
        assertEquals(p, player("4/Audio/b4u1s1.mp3"));
        assertEquals(PLAYBACK_COMPLETED, shadowOf(p).getState());
    }

    private View card(int position) {
        RecyclerView grid = view(R.id.game_grid);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static PageItemBinding binding(View card) {
        return DataBindingUtil.getBinding(card);
    }

    private static float face(View card) {
        // frameTwo's alpha tells which face is up: 0 while the card lies face down and 1 once it
        // is turned, as the tests below check.
        return binding(card).frameTwo.getAlpha();
    }

    /** The twelve card positions, the two cards of each of the six words side by side. */
    private int[] pairs() {
        // Reads the label of each of the 12 cards and appends all positions of each new word from
        // i on, so a pair's positions end up side by side; with labels ball, kite, ball, the order
        // begins 0, 2.
        List<String> words = new ArrayList<>();
        int[] order = new int[12];
        int n = 0;
        for (int i = 0; i < 12; i++) {
            String word = binding(card(i)).label.getText().toString();
            if (!words.contains(word)) {
                words.add(word);
                for (int j = i; j < 12; j++) {
                    if (binding(card(j)).label.getText().toString().equals(word)) {
                        order[n++] = j;
                    }
                }
            }
        }
        // The test fails unless the 12 positions span exactly six different labels.
        assertEquals(12, n);
        assertEquals(6, words.size());
        return order;
    }

    private int checkedBoxes() {
        ViewGroup boxes = view(R.id.check_box_container);
        assertEquals(6, boxes.getChildCount());
        int n = 0;
        for (int b = 0; b < 6; b++) {
            n += ((CheckBox) boxes.getChildAt(b)).isChecked() ? 1 : 0;
        }
        return n;
    }

    @Test
    public void gameMatchesPairsCompletesAndDealsAgain() {
        UnitFragment unit = openUnit(R.id.btn_book4, R.id.game_button);
        // Gives the dealt grid 1000 ms of looper time before its labels are read.
        idleFor(1000);
        int[] order = pairs();
        // order[0] and order[2] are the first cards of two different words, so this pair is wrong
        // and checks no box.
        click(card(order[0]));
        click(card(order[2]));
        assertEquals(0, checkedBoxes());
        Fragment game = mode(unit);
        for (int k = 0; k < 6; k++) {
            click(card(order[2 * k]));
            click(card(order[2 * k + 1]));
            assertEquals(k + 1, checkedBoxes());
            // Only the sixth match records the game, and for user 0.
            assertEquals(k == 5, records.hasRecord(0, 4, 1, "game"));
        }
        // The completion dialog lives in the unit's child fragment manager, not in the activity's.
        Fragment dialog = unit.getChildFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog instanceof FullscreenDialog);
        // Closing it deals a new GameFragment instance with all boxes cleared; the restart button
        // does the same in mid-game.
        click(((DialogFragment) dialog).requireDialog().findViewById(R.id.close_button));
        Fragment dealt = mode(unit);
        assertTrue(dealt instanceof GameFragment);
        assertNotSame(game, dealt);
        assertEquals(0, checkedBoxes());
        order = pairs();
        click(card(order[0]));
        click(card(order[1]));
        assertEquals(1, checkedBoxes());
        click(view(R.id.restart_button));
        assertNotSame(dealt, mode(unit));
        assertEquals(0, checkedBoxes());

        // Each click and pair sound lets its player go once it has played.
        idleFor(3100);
        int sounds = 0;
        for (MediaPlayer p : players) {
            int sound = shadowOf(p).getSourceResId();
            if (sound == R.raw.click_sound || sound == R.raw.correct_sound || sound == R.raw.wrong_sound) {
                assertEquals(END, shadowOf(p).getState());
                sounds++;
            }
        }
        assertTrue(sounds > 8);
    }

    @Test
    public void ownedBook2GameTurnsWrongPairsBackAndRecordsForTheUser() {
        AccountJobsTest.signIn(activity, "game2@example.com", 2);
        UserSettings session = new UserSettings(activity);

        openUnit(R.id.btn_book2, R.id.game_button);
        assertEquals("Unit 1 Fruit", activity.getSupportActionBar().getTitle());
        idleFor(1000);
        int[] order = pairs();
        View a = card(order[0]);
        View b = card(order[2]);
        // Card a starts face down, and 700 ms after its tap it is face up.
        assertEquals(0f, face(a), 0f);
        click(a);
        idleFor(700);
        assertEquals(1f, face(a), 0f);
        click(b);
        // This card is tapped while the wrong pair a and b is still up; after 1700 ms all three
        // are face down.
        click(card(order[4]));
        idleFor(1700);
        // Wrong pair turned back; a third card tapped meanwhile stayed down.
        assertEquals(0f, face(a) + face(b) + face(card(order[4])), 0f);
        assertEquals(0, checkedBoxes());
        for (int k = 0; k < 6; k++) {
            click(card(order[2 * k]));
            click(card(order[2 * k + 1]));
            idleFor(1700);
            // A right pair stays up: both faces read 1 after 1700 ms.
            assertEquals(2f, face(card(order[2 * k])) + face(card(order[2 * k + 1])), 0f);
            assertEquals(k + 1, checkedBoxes());
        }
        // Once signed in, the record carries the session user's id together with book 2.
        assertTrue(records.hasRecord(session.getUser().userId, 2, 1, "game"));
    }

    @Test
    public void withoutNetworkEachModeAlertsAndExitGoesBack() {
        // Offline again, each mode shows an AlertDialog with an Exit button.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(view(R.id.btn_book4));
        for (int mode : new int[]{R.id.learn_button, R.id.read_button, R.id.game_button}) {
            pickUnit(mode);
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertEquals("No network connection.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            View exit = alert.getButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals("Exit", ((TextView) exit).getText().toString());
            click(exit);
            assertFalse(alert.isShowing());
            // Exit closes the alert and leaves the unit list on screen, so the next mode is picked
            // from it.
            assertTrue(current() instanceof UnitListFragment);
        }
    }
}
