/*
 * Maps animation progress to a damped cosine, 1 − e^(−x/amplitude)·cos(frequency·x): 0 at x=0,
 * settling around 1; amplitude 1 and frequency 10 give about 1.31 at x=1.
 */
package com.renmenex.simpletorch;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float x) {
        return (float) (-1 * Math.pow(Math.E, -x / mAmplitude) *
                Math.cos(mFrequency * x) + 1);
    }
}
