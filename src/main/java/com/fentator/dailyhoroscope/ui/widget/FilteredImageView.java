/*
 * An ImageView that tints its drawable to match its view state. Each drawable-state change first
 * applies the normal filter color, then overrides it with dark gray when pressed or blue when
 * activated. Bitmap drawables are mutated before filtering so the tint stays on this view's copy.
 */
package com.fentator.dailyhoroscope.ui.widget;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fentator.dailyhoroscope.R;

public class FilteredImageView extends ImageView {

    private static final String TAG = FilteredImageView.class.getSimpleName();

    /**
     * Defaults to gray. setFilterColor only stores the value; it shows after the next state change
     * or clearState.
     */
    private int mFilterColor = getResources().getColor(R.color.gray);

    public FilteredImageView(Context context) {
        this(context, null);
    }

    public FilteredImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilteredImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * clearState resets the State of this ImageView to just the default color filter.
     */
    public void clearState(){
        showFilter(mFilterColor);
    }

    public void setFilterColor(int filterColor){
        mFilterColor = filterColor;
    }

    public void showFilter(int filterColor){
        mutate();

        Drawable d = getDrawable();
        if (d != null) {
            // The multiply of zero drops every source channel and the add supplies the color, so
            // each pixel's RGB becomes filterColor's while its alpha stays. For example, a red
            // pixel under 0x808080 turns 0x808080.
            d.setColorFilter(new LightingColorFilter(0x00000000, filterColor));
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Reset first, so that leaving the pressed or activated state falls back to the normal
        // color.
        showNormal();

        final int[] state = getDrawableState();
        boolean pressed = false;
        boolean activated = false;

        for (int s : state){
            if (s == android.R.attr.state_pressed)
                pressed = true;
            else if (s == android.R.attr.state_activated)
                activated = true;
        }

        // Pressed is checked before activated, so a view that is both shows dark gray.
        if (pressed){
            showPressed();
            return;
        }

        if (activated){
            showActivated();
            return;
        }
    }

    private void showNormal(){
        showFilter(mFilterColor);
    }

    private void showActivated(){
        showFilter(getResources().getColor(R.color.blue));
    }

    private void showPressed(){
        showFilter(getResources().getColor(R.color.dark_gray));
    }

    private void mutate() {
        final Drawable d = getDrawable();
        // Only BitmapDrawable is mutated; other drawable types get the filter without mutate.
        if (d != null && d instanceof BitmapDrawable) {

            final BitmapDrawable bmp = (BitmapDrawable) d;
            bmp.mutate();
        }
    }
}
