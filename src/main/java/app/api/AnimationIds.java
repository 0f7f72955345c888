package app.api;

import com.dorlavel.siol.R;

/**
 * View animation ids from the generated R, under the names the code uses.
 */
public abstract class AnimationIds {
    public static final int scaleDown = R.anim.scale_down;
    public static final int scaleUp = R.anim.scale_up;
}
