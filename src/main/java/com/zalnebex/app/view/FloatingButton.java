/*
 * Draws the button as a filled circle that changes colour when pressed. Each colour setter stores
 * its value and rebuilds the whole background. A colour left unset is 0, which is fully
 * transparent, until it is set.
 */
package com.zalnebex.app.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round button whose background takes the normal and pressed colours, with a ripple where the
 * SDK has one.
 */
public class FloatingButton extends ImageButton {

    private int colorNormal;
    private int colorPressed;
    private int colorRipple;

    public FloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    public void setColorRipple(int color) {
        colorRipple = color;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, createCircle(colorPressed));
        // The empty state set matches every state, so it must be added after the pressed one,
        // because StateListDrawable picks the first match.
        states.addState(new int[0], createCircle(colorNormal));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With no mask, the ripple is clipped to the circle beneath it.
            setBackground(new RippleDrawable(ColorStateList.valueOf(colorRipple), states, null));
        } else {
            setBackgroundDrawable(states);
        }
    }

    private static Drawable createCircle(int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        return circle;
    }
}
