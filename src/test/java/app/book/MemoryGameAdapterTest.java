/*
 * Deals twelve memory cards into a six-column grid inside a real activity and taps them as a user
 * would, then checks each card's flipped, pending and matched flags and the match callback. Card i
 * and card i + 6 share a word, so cards 0 and 6 are a pair and cards 0 and 1 are not. One test
 * turns on animation and advances the main looper's clock so a mismatch can turn back. Another
 * shrinks the grid so the second row is off screen while the dealt cards turn face up.
 */
package app.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavel.siol.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.PageItemModel;
import app.ui.binding.PageItemBinding;

public class MemoryGameAdapterTest extends AppTest {
    private RecyclerView grid;
    private final List<PageItemModel> cards = new ArrayList<>();
    /**
     * Collects each value the adapter reports on a match; after one pair the tests expect exactly
     * [1].
     */
    private final List<Integer> matches = new ArrayList<>();

    /** Cards 0-5 carry an image, cards 6-11 the same words without: card i pairs with card i + 6. */
    private void deal(boolean animated) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        for (int i = 0; i < 12; i++) {
            cards.add(new PageItemModel());
        }
        for (int i = 0; i < 6; i++) {
            String word = "word" + i;
            cards.get(i).word = word;
            cards.get(i).image = word;
            cards.get(i + 6).word = word;
        }
        grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 6));
        MemoryGameAdapter adapter = new MemoryGameAdapter(grid, 4, null, cards, matches::add);
        if (animated) {
            adapter.enableAnimation();
        }
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        // Idling lets the activity lay out the grid, so view holders exist before the first tap.
        idle();
    }

    private void tap(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // only on-screen cards can be tapped.
        click(grid.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void aPairMatchesAndAMismatchFreesBothCards() {
        deal(false);
        tap(0);
        tap(1);
        // Without animation a mismatch is settled at once: neither card stays pending and card 0
        // is free for the next try.
        assertFalse(cards.get(0).matched || cards.get(0).pending || cards.get(1).pending);

        tap(0);
        tap(6);
        assertTrue(cards.get(0).matched && cards.get(6).matched);
        assertEquals(List.of(1), matches);
    }

    @Test
    public void noThirdCardIsTakenWhileTwoArePending() {
        deal(true);
        tap(0);
        tap(1);
        // With cards 0 and 1 both pending, this third tap is ignored, and both stay face up until
        // the delay runs out.
        tap(7);
        assertFalse(cards.get(7).pending);
        assertTrue(cards.get(0).flipped && cards.get(1).flipped);

        // One second of looper time is enough for the mismatched pair to turn back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(cards.get(0).flipped || cards.get(1).flipped);
        // Card 7 holds the same word as card 1, so this second try matches.
        tap(7);
        tap(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(cards.get(1).matched && cards.get(7).matched);
        assertEquals(List.of(1), matches);
    }

    private void resize(int height) {
        grid.getLayoutParams().height = height;
        grid.requestLayout();
        // 100 ms of looper time lets the new height take effect and rows be recycled or bound
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void cardsLeavingTheScreenBeforeTheyTurnShowTurnedWhenBack() {
        deal(false);
        // Only the first row stays on screen while the dealt cards turn face up.
        resize(40);
        assertNull(grid.findViewHolderForAdapterPosition(6));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        resize(ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 6; i < 12; i++) {
            assertTrue(cards.get(i).flipped);
            PageItemBinding card = DataBindingUtil.getBinding(grid.findViewHolderForAdapterPosition(i).itemView);
            // An alpha of 1 on frameTwo means the card was bound face up when it scrolled back,
            // not left part-way through its turn.
            assertEquals(1f, card.frameTwo.getAlpha(), 0f);
        }
    }
}
