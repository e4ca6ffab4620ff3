/*
 * Draws a two-state switch by hand: onMeasure asks for a 52×30 dp box, and onDraw paints the track
 * and thumb from isChecked. A tap goes through CompoundButton's toggle, which calls the overridden
 * setChecked, so every state change, from a tap or from code, ends in a redraw.
 */
package com.rendania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.rendania.ui.R;

/**
 * An on/off switch: a rounded track (green on, grey off) with a round thumb at the matching end.
 * A tap toggles it, and setChecked reports a change to the OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {
    /**
     * One paint is reused for both shapes; its color is switched between the track and the thumb.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // onDraw picks both the color and the thumb end from isChecked, so the view is repainted
        // after the new state is stored.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the preferred size unless the parent's spec overrules it: at density 2
        // this asks for 104×60 px, an exact spec replaces that, and an at-most spec caps it.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A corner radius of half the inner height makes both track ends full semicircles; the
        // thumb uses 80% of the same radius.
        float radius = height / 2;
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        paint.setColor(getResources().getColor(isChecked()
                ? R.color.lib_switch_on : R.color.lib_switch_off));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(getResources().getColor(R.color.lib_switch_thumb));
        // The thumb's centre sits one radius in from the matching end: with no padding and a
        // 104×60 box, the radius is 30, so cx is 74 when checked and 30 when not, and the thumb
        // radius is 24.
        float cx = isChecked() ? track.right - radius : track.left + radius;
        canvas.drawCircle(cx, track.centerY(), radius * 0.8f, paint);
    }
}
