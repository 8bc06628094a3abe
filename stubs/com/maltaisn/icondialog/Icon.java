// Stand-in for com.maltaisn:icondialog 2.x (the served 3.3.0 has another API): one icon of the
// stand-in's small set, drawn in code as a plain coloured shape.
package com.maltaisn.icondialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class Icon {
    private final int id;
    final String name;
    private final int shape;
    private final int color;

    Icon(int id, String name, int shape, int color) {
        this.id = id;
        this.name = name;
        this.shape = shape;
        this.color = color;
    }

    public int getId() {
        return id;
    }

    /**
     * A new 48dp drawable on each call, so views never share one.
     */
    public Drawable getDrawable(Context context) {
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        GradientDrawable d = new GradientDrawable();
        d.setShape(shape);
        d.setColor(color);
        if (shape == GradientDrawable.RECTANGLE) {
            d.setCornerRadius(size / 6f);
        }
        d.setSize(size, size);
        return d;
    }
}
