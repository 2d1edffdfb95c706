// Stand-in for me.toptas.fancyshowcase.FancyShowCaseView, written from the app's calls.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A hint over the whole screen: the screen is dimmed except for a circle around the focused view,
 * with the title in the middle; a tap anywhere removes it.
 */
public class FancyShowCaseView extends FrameLayout {

    private static final int DIM_COLOR = 0xCC000000;

    private final Activity activity;
    private final View focusView;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private FancyShowCaseView(Activity activity, View focusView, String title) {
        super(activity);
        this.activity = activity;
        this.focusView = focusView;
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        TextView text = new TextView(activity);
        text.setText(title);
        text.setTextColor(Color.WHITE);
        text.setTextSize(20);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
        setOnClickListener(v -> removeFromScreen());
    }

    /** Adds the hint on top of the activity's content. */
    public void show() {
        if (getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView())
                    .addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void removeFromScreen() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(DIM_COLOR);
        if (focusView != null && focusView.getWidth() > 0) {
            int[] focus = new int[2];
            int[] own = new int[2];
            focusView.getLocationInWindow(focus);
            getLocationInWindow(own);
            float cx = focus[0] - own[0] + focusView.getWidth() / 2f;
            float cy = focus[1] - own[1] + focusView.getHeight() / 2f;
            canvas.drawCircle(cx, cy, Math.max(focusView.getWidth(), focusView.getHeight()) / 2f, clearPaint);
        }
    }

    public static class Builder {

        private final Activity activity;
        private View focusView;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            focusView = view;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(activity, focusView, title);
        }
    }
}
