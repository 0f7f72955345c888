package app.api;

import android.view.animation.Interpolator;

/**
 * Overshoots the target and settles on it in a damped oscillation: amplitude sets how fast the
 * swing dies away, frequency how often it swings.
 */
public class DampedInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public DampedInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this is 1 - 1 * 1 = 0; the exp factor shrinks toward 0, so the result settles
        // on 1.
        return (float) (1 - Math.exp(-time / amplitude) * Math.cos(frequency * time));
    }
}
