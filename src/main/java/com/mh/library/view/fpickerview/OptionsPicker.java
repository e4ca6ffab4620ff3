/*
 * Inflates three NumberPicker wheels and their labels into the given view, which must be a
 * ViewGroup, and fills them from nested option lists. setPicker stores the lists, fills the first
 * column, then fills the dependent ones. fillFrom rebuilds every column after the given one,
 * reading the wheels' current values only under linkage. Any wheel change refills the later
 * columns when linked, then passes the three selected indices to the listener.
 */
package com.mh.library.view.fpickerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.rendania.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to three wheel columns built inside the given ViewGroup. With linkage the second column lists
 * options2[first] and the third options3[first][second]; without it they list options2[0] and
 * options3[0][0]. A column without options is hidden.
 */
public class OptionsPicker<T> {

    /**
     * The array holds the indices of all three wheels, including hidden ones, which keep their
     * last value.
     */
    public interface OnOptionChangedListener {
        void onOptionChanged(int[] options);
    }

    private final NumberPicker[] wheels = new NumberPicker[3];
    private final TextView[] labels = new TextView[3];
    /**
     * These are per-column wrap flags, applied at once by setCyclic and again whenever fill
     * rebuilds that column.
     */
    private final boolean[] cyclic = new boolean[3];
    private ArrayList<T> options1;
    private ArrayList<ArrayList<T>> options2;
    private ArrayList<ArrayList<ArrayList<T>>> options3;
    private boolean linkage;
    private OnOptionChangedListener listener;

    public OptionsPicker(View view) {
        ViewGroup root = (ViewGroup) view;
        LayoutInflater.from(view.getContext()).inflate(R.layout.lib_options_picker, root, true);
        int[] wheelIds = {R.id.lib_options1, R.id.lib_options2, R.id.lib_options3};
        int[] labelIds = {R.id.lib_options_label1, R.id.lib_options_label2, R.id.lib_options_label3};
        for (int i = 0; i < 3; i++) {
            final int column = i;
            wheels[i] = (NumberPicker) root.findViewById(wheelIds[i]);
            labels[i] = (TextView) root.findViewById(labelIds[i]);
            // Blocks focus on the wheel's inner text field, so values can only be scrolled, not
            // typed.
            wheels[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (linkage) {
                        // For the last column this is fillFrom(3), which refills nothing.
                        fillFrom(column + 1);
                    }
                    if (listener != null) {
                        listener.onOptionChanged(getCurrentItems());
                    }
                }
            });
        }
    }

    public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2,
                          ArrayList<ArrayList<ArrayList<T>>> options3, boolean linkage) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        this.linkage = linkage;
        fill(0, options1);
        fillFrom(1);
    }

    /** Refills the columns from the given one on, after a choice in the column before changed. */
    private void fillFrom(int column) {
        int first = linkage ? wheels[0].getValue() : 0;
        int second = linkage ? wheels[1].getValue() : 0;
        if (column <= 1) {
            fill(1, options2 == null || options2.size() <= first ? null : options2.get(first));
            // Read again after column two is rebuilt, since fill may have clamped its value to the
            // new list's last index.
            second = linkage ? wheels[1].getValue() : 0;
        }
        if (column <= 2) {
            // A missing outer or inner list hides column three instead of throwing.
            fill(2, options3 == null || options3.size() <= first || options3.get(first).size() <= second
                    ? null : options3.get(first).get(second));
        }
    }

    private void fill(int column, List<T> items) {
        NumberPicker wheel = wheels[column];
        boolean empty = items == null || items.isEmpty();
        wheel.setVisibility(empty ? View.GONE : View.VISIBLE);
        labels[column].setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            return;
        }
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(items.get(i));
        }
        // Keeps the current index where it still fits; for example, index 5 against a new list of
        // 3 names becomes 2.
        int value = Math.min(wheel.getValue(), names.length - 1);
        // Displayed values are cleared before the range changes, so the new range never meets the
        // old, possibly shorter array.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(cyclic[column]);
    }

    /**
     * setPicker must have been called first. Each setValue comes before the refill of the next
     * column, so that column lists the options under the chosen index. setValue does not fire the
     * change listener, so the listener is not called from here.
     */
    public void setCurrentItems(int option1, int option2, int option3) {
        wheels[0].setValue(option1);
        fillFrom(1);
        wheels[1].setValue(option2);
        fillFrom(2);
        wheels[2].setValue(option3);
    }

    public int[] getCurrentItems() {
        return new int[]{wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue()};
    }

    public void setLabels(String label1, String label2, String label3) {
        labels[0].setText(label1);
        labels[1].setText(label2);
        labels[2].setText(label3);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        cyclic[0] = cyclic1;
        cyclic[1] = cyclic2;
        cyclic[2] = cyclic3;
        for (int i = 0; i < 3; i++) {
            wheels[i].setWrapSelectorWheel(cyclic[i]);
        }
    }

    public void setOnOptionChangedListener(OnOptionChangedListener listener) {
        this.listener = listener;
    }
}
