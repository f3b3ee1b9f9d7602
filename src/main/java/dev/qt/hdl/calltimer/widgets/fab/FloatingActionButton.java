/*
 * Extends the library's floating button with setColors, which applies the normal, pressed and
 * ripple colours in that order through the library's own setters; the two-argument constructor
 * lets layouts inflate it.
 */
package dev.qt.hdl.calltimer.widgets.fab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The menu's button, with the three colours set at once (the library keeps that setter to itself).
 */
public class FloatingActionButton extends com.github.clans.fab.FloatingActionButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int normal, int pressed, int ripple) {
        setColorNormal(normal);
        setColorPressed(pressed);
        setColorRipple(ripple);
    }
}
