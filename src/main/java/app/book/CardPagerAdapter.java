/*
 * Binds each word of a unit to a swipeable card page that shows the word's image and its text,
 * with chosen letters colored red. When a page becomes the primary one, its word audio plays and
 * its image bounces. Tapping the image replays the word audio, and tapping the text plays the
 * detail audio and bounces the text. All sound goes through the MediaPlayer passed to
 * setMediaPlayer; until one is set, the play methods still animate but make no sound. Both play
 * methods animate views found in currentView, so they need setPrimaryItem to have run at least
 * once.
 */
package app.book;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import app.api.DampedInterpolator;

import com.bumptech.glide.Glide;

import com.dorlavel.siol.MyApplication;
import com.dorlavel.siol.R;
import com.dorlavel.siol.dataobjects.json.UnitDO;
import com.dorlavel.siol.dataobjects.json.WordDO;

import java.io.IOException;

public class CardPagerAdapter extends PagerAdapter {
    private Context context;
    private UnitDO unit;
    /**
     * Null until the first setPrimaryItem call; playWordAudio and playDetailAudio look their views
     * up in it.
     */
    private View currentView; //当前显示页面;
    private int bookId;
    /**
     * Supplied from outside through setMediaPlayer and reused for every clip; this class never
     * releases it.
     */
    private MediaPlayer mediaPlayer;

    public CardPagerAdapter(Context context, int bookId, UnitDO unit) {
        this.context = context;
        this.unit = unit;
        this.bookId = bookId;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object handed back here is the page view itself, because instantiateItem returns the
        // view and isViewFromObject compares by identity.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count follows unit.words, so position always indexes that list.
        return unit.words.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls setPrimaryItem many times for the same page during layout and scrolling;
        // the identity check makes the word audio play once per page change.
        if(currentView != object){
            currentView = (View)object;
            playWordAudio(position);
        }
    }


    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.word_card_item, container, false);
        ViewGroup parent = (ViewGroup) itemView.getParent();
        if (parent != null)  parent.removeView(itemView);
        final WordDO word = unit.words.get(position);

        ImageView image = itemView.findViewById(R.id.word_image);
        // For book 3 and image "cat", this gives base + "/3/Image/cat.png".
        final String url  = MyApplication.getBaseUrl() + "/" + bookId + "/Image/" + word.image + ".png";
        Glide.with(context).load(url).centerCrop().into(image);

        //设置Word的颜色;
        TextView textWord = itemView.findViewById(R.id.word_text);
        SpannableString span = new SpannableString(word.word);
        // word.color lists 1-based letter positions separated by commas, and 0 means no letter.
        // For "1,3" on "cat", the spans cover 0..1 and 2..3, so "c" and "t" turn red. A value that
        // is not an integer throws NumberFormatException, and a position past the word's length
        // makes setSpan throw.
        String[] colors = word.color.split(",");
        for (String color : colors) {
            int colorPos = Integer.valueOf(color);
            if (colorPos != 0) {
                span.setSpan(new ForegroundColorSpan(Color.RED), colorPos - 1, colorPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textWord.setText(span);

        // Tapping the image replays the word itself, and tapping the text plays the longer detail
        // clip.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playWordAudio(position);
            }
        });
        textWord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playDetailAudio(position);
            }
        });
        container.addView(itemView);
        return itemView;
    }


    public void playWordAudio(int position) {

        final WordDO word =  unit.words.get(position);

        // The path is relative; playAudio puts the base URL and a slash in front of it.
        playAudio(bookId + "/Audio/" + word.audio + ".mp3");
        final ImageView imageView = currentView.findViewById(R.id.word_image);
        final Animation scaleDown = AnimationUtils.loadAnimation(context, R.anim.scale_down);
        final DampedInterpolator interpolator = new DampedInterpolator(0.2, 20);
        scaleDown.setInterpolator(interpolator);
        final Animation scaleUp = AnimationUtils.loadAnimation(context, R.anim.scale_up);
        scaleDown.setInterpolator(interpolator);
        // The scale-up runs first, and its end listener then starts the scale-down, which gives a
        // grow-then-settle bounce.
        imageView.startAnimation(scaleUp);
        scaleUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.startAnimation(scaleDown);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    public void playDetailAudio(int position) {

        final WordDO word =  unit.words.get(position);

        playAudio(bookId + "/Audio/" + word.detailAudio + ".mp3");

        // The text is taken from the currently shown page, not from the page at position, which is
        // normally the same card.
        final TextView textView = currentView.findViewById(R.id.word_text);

        final Animation scaleDown = AnimationUtils.loadAnimation(context, R.anim.scale_down);
        final Animation scaleUp = AnimationUtils.loadAnimation(context, R.anim.scale_up);

        DampedInterpolator interpolator = new DampedInterpolator(0.2, 20);
        scaleDown.setInterpolator(interpolator);

        textView.startAnimation(scaleUp);
        scaleUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                textView.startAnimation(scaleDown);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }


    public void playAudio(String url) {
        // With no player set, the call returns silently and nothing plays.
        if (mediaPlayer == null) return;
        try {
            // reset returns the player to the idle state, so a new source can be set even while an
            // earlier clip is playing or preparing; setDataSource outside that state throws
            // IllegalStateException.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(MyApplication.getBaseUrl() + "/" + url);
            // The remote file loads off the calling thread; playback starts once it is prepared.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }
}
