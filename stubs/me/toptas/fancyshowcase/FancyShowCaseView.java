// Stand-in for me.toptas.fancyshowcase:fancyshowcaseview (not served by any registry): only the
// Builder calls made by MainActivity. show() lays a dimmed overlay over the activity's decor view
// with a ring round the focused view and the title next to it; a tap removes the overlay.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView extends FrameLayout {
    private final Activity activity;
    private final View focus;
    private final boolean autoTextPosition;
    private final TextView titleView;
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float focusX;
    private float focusY;
    private float focusRadius;

    private FancyShowCaseView(Builder b) {
        super(b.activity);
        activity = b.activity;
        focus = b.focus;
        autoTextPosition = b.autoTextPosition;
        setWillNotDraw(false);
        setBackgroundColor(0xB0000000);
        titleView = new TextView(b.activity);
        titleView.setText(b.title);
        titleView.setTextColor(Color.WHITE);
        if (b.titleStyle != 0) {
            titleView.setTextAppearance(b.titleStyle);
        }
        titleView.setGravity(b.titleGravity);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.WHITE);
        ring.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup) getParent()).removeView(FancyShowCaseView.this);
            }
        });
    }

    /**
     * Adds the overlay to the decor view. With auto text position the title goes below the focused
     * view when that view sits in the upper half of the screen, else above it; otherwise it is
     * centred vertically.
     */
    public void show() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int[] at = new int[2];
        focus.getLocationInWindow(at);
        focusX = at[0] + focus.getWidth() / 2f;
        focusY = at[1] + focus.getHeight() / 2f;
        focusRadius = Math.max(focus.getWidth(), focus.getHeight()) * 0.75f;
        LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
        int gap = (int) (16 * getResources().getDisplayMetrics().density);
        if (!autoTextPosition) {
            lp.gravity = Gravity.CENTER_VERTICAL;
        } else if (focusY < decor.getHeight() / 2f) {
            lp.gravity = Gravity.TOP;
            lp.topMargin = (int) (focusY + focusRadius) + gap;
        } else {
            lp.gravity = Gravity.BOTTOM;
            lp.bottomMargin = decor.getHeight() - (int) (focusY - focusRadius) + gap;
        }
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(focusX, focusY, focusRadius, ring);
    }

    public static class Builder {
        private final Activity activity;
        private View focus;
        private String title;
        private int titleStyle;
        private int titleGravity = Gravity.CENTER;
        private boolean autoTextPosition;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder focusOn(View view) {
            this.focus = view;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * @param style   text appearance style resource for the title.
         * @param gravity Gravity of the title text within its line.
         */
        public Builder titleStyle(int style, int gravity) {
            this.titleStyle = style;
            this.titleGravity = gravity;
            return this;
        }

        public Builder enableAutoTextPosition() {
            this.autoTextPosition = true;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
