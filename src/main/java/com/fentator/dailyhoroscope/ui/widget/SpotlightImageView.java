/*
 * Draws a bitmap clipped to a circle on top of a circle filled with a background colour, and
 * animates the image circle shrinking away. setBitmap installs the bitmap as a shader on mPaint.
 * onDraw draws the background circle and then the image circle, whose radius is scaled by
 * mMaskScale. start animates mMaskScale from 0.95 to 0 and enlarges the view by 10%. reverse
 * undoes both, running the mask animation backward after 200 ms.
 */
package com.fentator.dailyhoroscope.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fentator.dailyhoroscope.R;

public class SpotlightImageView extends ImageView {

    private static final String TAG = SpotlightImageView.class.getSimpleName();

    private Bitmap mBitmap;

    private Matrix mShaderMatrix = new Matrix();
    private final Paint mPaint;
    private final Paint mBgPaint;

    /**
     * The image circle's radius as a fraction of half the width. At 0.95, a thin ring of
     * background shows around the image.
     */
    private float mMaskScale = 0.95f;

    private ValueAnimator mAnimator;

    public SpotlightImageView(Context context) {
        this(context, null);
    }

    public SpotlightImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpotlightImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setColor(getResources().getColor(R.color.window_bg_blue));

        // ObjectAnimator finds setMaskScale by the name "maskScale", so renaming that setter would
        // stop the animation.
        mAnimator = ObjectAnimator.ofFloat(this, "maskScale", 0.95f, 0f);
        mAnimator.setStartDelay(250);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs when the animation ends in either direction, forward or reversed. It gives
                // the next setBitmap call a fresh identity matrix.
                mShaderMatrix = new Matrix();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn beyond the base ImageView until setBitmap has supplied a shader.
        if (mBitmap == null) {
            return;
        }

        // Integer division drops any odd pixel: a width of 101 gives 50. The centre uses rX for y
        // too, so the circle assumes a square view.
        final float rX = getWidth() / 2;

        canvas.drawCircle(rX, rX, rX, mBgPaint);

        // With a width of 200, the image circle has radius 95 at scale 0.95 and shrinks to nothing
        // at scale 0.
        canvas.drawCircle(rX, rX, rX * mMaskScale, mPaint);
    }

    public void setBitmap(Bitmap bitmap){
        mBitmap = bitmap;

        // CLAMP repeats the bitmap's edge pixels wherever the circle extends past the bitmap's
        // bounds.
        final BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mPaint.setShader(shader);

        invalidate();
    }

    public void start(){
        mAnimator.start();

        animate().scaleX(1.1f).scaleY(1.1f).start();
    }

    public void reverse(){
        animate().scaleX(1.0f).scaleY(1.0f).start();

        // The delay lets the view's scale-down start before the image circle grows back.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mAnimator.reverse();
            }
        }, 200);
    }

    public float getMaskScale() {
        return mMaskScale;
    }

    public void setMaskScale(float value){
        mMaskScale = value;
        // Redraws on every animator frame so the radius follows the animated value.
        invalidate();
    }
}
