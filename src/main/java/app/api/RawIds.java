package app.api;

import com.dorlavel.siol.R;

/**
 * Raw resource ids from the generated R, under the names the code uses.
 */
public abstract class RawIds {
    public static final int backgroundMusic = R.raw.background_music;
    public static final int clickSound = R.raw.click_sound;
    public static final int correctSound = R.raw.correct_sound;
    public static final int intro = R.raw.intro;
    public static final int wrongSound = R.raw.wrong_sound;
}
