package com.bradalia.luna.utils.libextensions;

import android.view.View;

import androidx.annotation.StringRes;

import com.google.android.material.snackbar.Snackbar;

/**
 * A message bar at the bottom of a screen: {@code Lunabar.with(view).message(id).duration(d).show()}.
 */
public class Lunabar {

    private final View view;
    @StringRes
    private int message;
    private int duration = Snackbar.LENGTH_SHORT;

    private Lunabar(View view) {
        this.view = view;
    }

    public static Lunabar with(View view) {
        return new Lunabar(view);
    }

    public Lunabar message(@StringRes int message) {
        this.message = message;
        return this;
    }

    /**
     * A Snackbar duration: LENGTH_SHORT, LENGTH_LONG (0), LENGTH_INDEFINITE or milliseconds.
     */
    public Lunabar duration(int duration) {
        this.duration = duration;
        return this;
    }

    public void show() {
        Snackbar.make(view, message, duration).show();
    }
}
