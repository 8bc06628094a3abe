// Stand-in for im.dacer:AndroidCharts (not served by any registry): the pie chart view that
// CardUsageGroup fills; it draws one slice per PieHelper, optionally with its percentage.
package im.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class PieView extends View {
    private ArrayList<PieHelper> slices = new ArrayList<>();
    private boolean percentLabel;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the slices and redraws.
     */
    public void setDate(ArrayList<PieHelper> slices) {
        this.slices = slices;
        invalidate();
    }

    public void showPercentLabel(boolean show) {
        this.percentLabel = show;
        invalidate();
    }

    /**
     * Slices start at 12 o'clock and run clockwise, each sweeping percent * 3.6 degrees.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        paint.setTextSize(size / 12);
        paint.setTextAlign(Paint.Align.CENTER);
        float start = -90;
        for (PieHelper slice : slices) {
            float sweep = slice.percent * 3.6f;
            paint.setColor(slice.color);
            canvas.drawArc(oval, start, sweep, true, paint);
            if (percentLabel) {
                double mid = Math.toRadians(start + sweep / 2);
                paint.setColor(Color.WHITE);
                canvas.drawText(Math.round(slice.percent) + "%",
                        cx + (float) Math.cos(mid) * size / 3,
                        cy + (float) Math.sin(mid) * size / 3, paint);
            }
            start += sweep;
        }
    }
}
