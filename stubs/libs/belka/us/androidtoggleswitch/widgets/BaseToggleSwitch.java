// Stand-in for belka.us.androidtoggleswitch.widgets.BaseToggleSwitch (androidtoggleswitch 1.2.x), written from the app's calls.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A row of buttons of which one is checked. The labels come from {@code android:entries} (a
 * string array) in the layout; without it there are two buttons labelled "1" and "2".
 * Tapping an unchecked button, or {@link #setCheckedTogglePosition(int)}, checks it and calls the
 * listener with isChecked true.
 */
public abstract class BaseToggleSwitch extends LinearLayout {

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }

    private static final int UNCHECKED_BACKGROUND = Color.LTGRAY;
    private static final int UNCHECKED_TEXT = Color.DKGRAY;

    private final int checkedBackground;
    private int checkedPosition = -1;
    private OnToggleSwitchChangeListener listener;

    public BaseToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] labels = a.getTextArray(0);
        a.recycle();
        if (labels == null || labels.length == 0) {
            labels = new CharSequence[]{"1", "2"};
        }
        TypedValue accent = new TypedValue();
        checkedBackground = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT && accent.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : Color.DKGRAY;
        for (int i = 0; i < labels.length; i++) {
            final int position = i;
            Button button = new Button(context);
            button.setText(labels[i]);
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(v -> {
                if (position != checkedPosition) {
                    setCheckedTogglePosition(position);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        showChecked();
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.listener = listener;
    }

    /** The checked button, or -1 while none is. */
    public int getCheckedTogglePosition() {
        return checkedPosition;
    }

    public void setCheckedTogglePosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            throw new IndexOutOfBoundsException("No toggle at position " + position);
        }
        checkedPosition = position;
        showChecked();
        if (listener != null) {
            listener.onToggleSwitchChangeListener(position, true);
        }
    }

    private void showChecked() {
        for (int i = 0; i < getChildCount(); i++) {
            Button button = (Button) getChildAt(i);
            boolean checked = i == checkedPosition;
            button.setSelected(checked);
            button.setBackgroundColor(checked ? checkedBackground : UNCHECKED_BACKGROUND);
            button.setTextColor(checked ? Color.WHITE : UNCHECKED_TEXT);
        }
    }
}
