/*
 * Splits the view's height into equal rows, one per entry in LETTERS. onDraw colors the chosen
 * row, and onTouchEvent turns the finger's y into the same row index. chosen links the two: a
 * touch sets it and invalidates, so the highlight follows the finger. Up or cancel clears the
 * choice, the background and the shown letter.
 */
package com.rendania.view.carCardSort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rendania.ui.R;

/**
 * The A-Z letter bar beside a sorted list. A touch picks the letter under the finger, reports
 * it to the listener, and shows it in the text view set with setTextView until the finger lifts.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView letterDialog;
    /**
     * -1 means no row is chosen; any other value indexes LETTERS.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView letterDialog) {
        this.letterDialog = letterDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, 540 px over 27 letters gives 20 px rows.
        float rowHeight = (float) getHeight() / LETTERS.length;
        // The text size is the smaller of 80% of a row and 14 sp, so a short bar shrinks its
        // letters.
        paint.setTextSize(Math.min(rowHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(getResources().getColor(i == chosen
                    ? R.color.lib_sidebar_letter_chosen : R.color.lib_sidebar_letter));
            float x = (getWidth() - paint.measureText(LETTERS[i])) / 2;
            // Each baseline sits 0.8 of a row below the row's top: row 2 of 20 px draws at y = 56.
            canvas.drawText(LETTERS[i], x, rowHeight * i + rowHeight * 0.8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // y is scaled to a row: 100 of 540 px gives 5 ("F"). A y past the bottom gives 27 or more,
        // which the range check below drops; the int cast truncates toward zero, so a small
        // negative y still gives 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (letterDialog != null) {
                letterDialog.setVisibility(View.INVISIBLE);
            }
        } else {
            setBackgroundColor(getResources().getColor(R.color.lib_sidebar_touched));
            // The listener only fires when the row changes, so holding on one letter reports it
            // once.
            if (index != chosen && index >= 0 && index < LETTERS.length) {
                chosen = index;
                if (listener != null) {
                    listener.onTouchingLetterChanged(LETTERS[index]);
                }
                if (letterDialog != null) {
                    letterDialog.setText(LETTERS[index]);
                    letterDialog.setVisibility(View.VISIBLE);
                }
            }
        }
        invalidate();
        // Returning true keeps the whole gesture here, so moves and the final up arrive.
        return true;
    }
}
