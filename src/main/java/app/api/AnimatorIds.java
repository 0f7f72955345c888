package app.api;

import com.dorlavel.siol.R;

/**
 * Property animator ids from the generated R, under the names the code uses.
 */
public abstract class AnimatorIds {
    public static final int backFlip = R.animator.back_flip;
    public static final int frontFlip = R.animator.front_flip;
}
