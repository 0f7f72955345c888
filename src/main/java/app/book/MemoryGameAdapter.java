/*
 * Runs a card-matching game in a RecyclerView. Each PageItemModel is one card, and its two sides
 * are shown by fading between frameOne and frameTwo. A tap marks the card pending and records its
 * position in selected. Once two cards are selected, equal words are marked matched and reported
 * to the MatchListener, while unequal ones are released and either turned back or hinted.
 * enableAnimation switches between tap-to-flip animation with delayed resolution and a mode where
 * bound cards turn by themselves.
 */
package app.book;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavel.siol.MyApplication;
import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.json.UnitDO;

import app.ui.binding.PageItemBinding;

import app.model.PageItemModel;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MemoryGameAdapter extends RecyclerView.Adapter<MemoryGameAdapter.CardHolder> {

    private final List<PageItemModel> cards;
    private Context context;
    private RecyclerView recyclerView;
    private int bookId;
    private UnitDO unit;
    private int matchCount;
    private boolean animated;
    private MatchListener matchListener;

    public MemoryGameAdapter(RecyclerView recyclerView, int bookId, UnitDO unit, List<PageItemModel> pageItems, MatchListener listener) {
        this.cards = pageItems;
        this.context = recyclerView.getContext();
        this.recyclerView = recyclerView;
        this.unit = unit;
        this.bookId = bookId;
        this.selected = new ArrayList<>();
        this.matchListener = listener;
    }

    @Override
    public MemoryGameAdapter.CardHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final PageItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.memory_card, parent, false);
        return new CardHolder(binding);
    }


    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        bindCard(holder, position);
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    /**
     * Holds the adapter positions of the cards tapped in the current turn. It holds at most two,
     * and clearing it when a turn resolves is what reopens taps.
     */
    private List<Integer> selected;

    public void bindCard(final CardHolder holder, final int position) {
        final PageItemModel pageItem = this.cards.get(position);
        holder.bind(pageItem);

        if (pageItem.flipped) {
            holder.binding.frameTwo.setAlpha(1.0f);
            holder.binding.frameOne.setAlpha(0.0f);
        } else {
            holder.binding.frameOne.setAlpha(1.0f);
            holder.binding.frameTwo.setAlpha(0.0f);
        }

        holder.binding.icon.setVisibility(View.INVISIBLE);
        holder.binding.label.setVisibility(View.INVISIBLE);
        if (pageItem.image != null) {

            // The book id names the image folder; for book 3 and image cat, the URL is
            // base/3/Image/cat.png.
            final String folder = "" + this.bookId;

            final String imagePath = MyApplication.getBaseUrl() + "/" +
                    folder + "/Image/" + pageItem.image + ".png";
            Glide.with(context)
                    .load(imagePath)
                    .centerCrop()
                    .into(holder.binding.icon);

            holder.binding.icon.setVisibility(View.VISIBLE);
        } else {
            holder.binding.label.setVisibility(View.VISIBLE);
        }

        // A large camera distance, scaled by screen density, keeps the rotating frames from
        // looking stretched during the flip animation.
        final float scale = context.getResources().getDisplayMetrics().density * 16000;
        holder.binding.frameTwo.setCameraDistance(scale);
        holder.binding.frameOne.setCameraDistance(scale);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is read from the binding, so the click acts on the item the holder
                // currently shows.
                final PageItemModel card = holder.binding.getItem();
                if (card.matched || card.pending) {
                    //already matched, do nothing
                    return;
                }

                // A full pair is still being resolved, so extra taps are ignored until selected is
                // cleared.
                if (selected.size() >= 2) {
                    return;
                }

                //enforce selection limit
                if (selected.size() < 2) {
                    // Pending stops the same card from being picked twice in one turn.
                    card.pending = true;
                    selected.add(position);
                    if (animated) {
                        flipCard(position, true);
                    } else {
                        notifyItemChanged(position);
                    }

                }

                if (selected.size() == 2) {
                    final PageItemModel card1 = cards.get(selected.get(0));
                    final PageItemModel card2 = cards.get(selected.get(1));

                    // Words are compared with ==: the two cards of a pair hold the same String.
                    if (card1.word == card2.word) {
                        //match found
                        Handler handler = new Handler();
                        // In animated mode the pair stays visible for a second before it is
                        // resolved; otherwise it resolves on the next pass of the message loop.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playCorrectSound();

                                //update count of matched pairs
                                matchCount++;
                                card1.matched = true;
                                card2.matched = true;
                                // The listener gets the running total, for example 3 after the
                                // third pair.
                                matchListener.onMatched(matchCount);

                                notifyItemChanged(selected.get(0));
                                notifyItemChanged(selected.get(1));

                                // Clearing happens last because the positions are still read from
                                // selected just above.
                                selected.clear();
                            }
                        }, (animated==false)?0:1000);

                    } else {
                        // Pending is cleared at once, but taps stay blocked until selected empties
                        // after the delay.
                        card1.pending = false;
                        card2.pending = false;
                        //no match
                        if (animated) {

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    playWrongSound();

                                    // A card that is off screen is only marked and rebound by
                                    // flipCard.
                                    flipCard(selected.get(0), false);
                                    flipCard(selected.get(1), false);
                                    selected.clear();
                                }
                            }, 1000);
                        }

                        else {
                            playWrongSound();
                            notifyItemChanged(selected.get(0));
                            notifyItemChanged(selected.get(1));
                            // Instead of turning back, cards in non-animated mode flash their
                            // divider as a hint.
                            fadeHint (selected.get(0));
                            fadeHint (selected.get(1));
                            selected.clear();

                        }
                    }
                }
            }
        });

        // Without animation, every bound card that is not flipped turns after a second, so in that
        // mode cards turn without being tapped.
        if(!animated && !pageItem.flipped){
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flipCard(position, true);
                }
            }, 1000);
        }
    }

    /**
     * Flashes the divider: it drops to 0.1 alpha, rises to full over a second, then fades to 0
     * over another second.
     */
    private void fadeHint(int position) {
        final MemoryGameAdapter.CardHolder card =
                (MemoryGameAdapter.CardHolder) recyclerView.findViewHolderForAdapterPosition(position);
        // A card off screen has no view to flash.
        if (card == null) {
            return;
        }
        card.binding.divider.setAlpha(0.1f);
        card.binding.divider.animate().alpha(1.0f).setDuration(1000).withEndAction(new Runnable() {
            @Override
            public void run() {
                card.binding.divider.animate().alpha(0.0f).setDuration(1000);
            }
        });
    }

    /**
     * Runs fresh front and back flip animators on the two frames and updates flipped. A request
     * for the side already shown does nothing.
     */
    public void flipCard(int position, boolean up) {

        final MemoryGameAdapter.CardHolder card =
                (MemoryGameAdapter.CardHolder) recyclerView.findViewHolderForAdapterPosition(position);
        // A card off screen turns without animation: its view shows the side when bound again.
        if (card == null) {
            cards.get(position).flipped = up;
            notifyItemChanged(position);
            return;
        }

        final AnimatorSet frontFlipAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.front_flip);
        final AnimatorSet backFlipAnimation = (AnimatorSet) AnimatorInflater.loadAnimator(context, R.animator.back_flip);

        final PageItemModel pageItem = card.binding.getItem();
        //flip back if not flipped and flipping up
        if (!pageItem.flipped && up) {
            frontFlipAnimation.setTarget(card.binding.frameOne);
            backFlipAnimation.setTarget(card.binding.frameTwo);
            frontFlipAnimation.start();
            backFlipAnimation.start();

            pageItem.flipped = true;
        }
        //flip up if flipped and flipping down
        else if (pageItem.flipped && !up) {
            frontFlipAnimation.setTarget(card.binding.frameTwo);
            backFlipAnimation.setTarget(card.binding.frameOne);
            frontFlipAnimation.start();
            backFlipAnimation.start();

            pageItem.flipped = false;
        }
        return;
    }

    public void playWrongSound() {
        // A new player is created on every call and is released once the sound has played.
        MediaPlayer mp = MediaPlayer.create(context,
                R.raw.wrong_sound);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    /**
     * Follows the same pattern as playWrongSound, with the correct-answer sound.
     */
    public void playCorrectSound() {
        MediaPlayer mp = MediaPlayer.create(context,
                R.raw.correct_sound);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
    }

    /**
     * bindCard reads this flag, so cards bound before this call have already been scheduled to
     * turn by themselves.
     */
    public void enableAnimation() {
        this.animated = true;
    }

    public class CardHolder extends RecyclerView.ViewHolder {

        private final PageItemBinding binding;

        public CardHolder(final PageItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(final Object obj) {
            // 4 is the layout's binding variable id
            binding.setVariable(4, obj);
        }
    }

    /**
     * Receives the running number of matched pairs each time a pair matches.
     */
    public interface MatchListener {
        void onMatched(int count);
    }
}
