// Stand-in for im.dacer:AndroidCharts (not served by any registry): the line chart view that
// ActivityChartsMonthly fills; it draws one line per data list with the bottom labels below.
package im.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Draws a static line chart: each setter stores its value and calls invalidate, and onDraw works
 * out the whole layout again from those fields on every pass. The column count is the longest of
 * the label list and the data lines, and each column is centred in an equal-width slot. Values are
 * scaled against the largest value, which is never below 1, and negative values sit on the
 * baseline.
 */
public class LineView extends View {
    private boolean drawDotLine;
    private int showPopup;
    private ArrayList<String> bottomTexts = new ArrayList<>();
    private int[] colors = {Color.BLACK};
    private ArrayList<ArrayList<Integer>> dataList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True draws a dotted vertical guide at every label.
     */
    public void setDrawDotLine(boolean drawDotLine) {
        this.drawDotLine = drawDotLine;
        invalidate();
    }

    /**
     * Any value other than 0 writes each point's value above it.
     */
    public void setShowPopup(int showPopup) {
        this.showPopup = showPopup;
        invalidate();
    }

    public void setBottomTextList(ArrayList<String> bottomTexts) {
        this.bottomTexts = bottomTexts;
        invalidate();
    }

    /**
     * Line i takes colours[i % length].
     */
    public void setColorArray(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setDataList(ArrayList<ArrayList<Integer>> dataList) {
        this.dataList = dataList;
        invalidate();
    }

    /**
     * Points are spread evenly across the width and scaled from 0 up to the largest value.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float textSize = 12 * density;
        float top = textSize * 2;
        float bottom = getHeight() - textSize * 2;
        int columns = bottomTexts.size();
        for (ArrayList<Integer> line : dataList) {
            columns = Math.max(columns, line.size());
        }
        if (columns == 0 || bottom <= top) {
            return;
        }
        float step = getWidth() / (float) columns;
        int max = 1;
        for (ArrayList<Integer> line : dataList) {
            for (int value : line) {
                max = Math.max(max, value);
            }
        }
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < columns; i++) {
            float x = step * (i + 0.5f);
            paint.setColor(Color.GRAY);
            if (i < bottomTexts.size()) {
                canvas.drawText(bottomTexts.get(i), x, getHeight() - textSize / 2, paint);
            }
            if (drawDotLine) {
                paint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
                canvas.drawLine(x, top, x, bottom, paint);
                paint.setPathEffect(null);
            }
        }
        paint.setStrokeWidth(2 * density);
        for (int l = 0; l < dataList.size(); l++) {
            ArrayList<Integer> line = dataList.get(l);
            paint.setColor(colors[l % colors.length]);
            float lastX = 0;
            float lastY = 0;
            for (int i = 0; i < line.size(); i++) {
                float x = step * (i + 0.5f);
                float y = bottom - (bottom - top) * Math.max(0, line.get(i)) / max;
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                canvas.drawCircle(x, y, 3 * density, paint);
                if (showPopup != 0) {
                    canvas.drawText(String.valueOf(line.get(i)), x, y - textSize / 2, paint);
                }
                lastX = x;
                lastY = y;
            }
        }
    }
}
