package com.opentable.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * The noise rating: four whole steps, from quiet to loud.
 */
public class NoiseRatingBar extends AppCompatRatingBar {
    public static final int STEPS = 4;

    public NoiseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(STEPS);
        setMax(STEPS);
        setStepSize(1f);
    }
}
