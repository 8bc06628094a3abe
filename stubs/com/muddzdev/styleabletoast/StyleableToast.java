// Stand-in for com.muddzdev:styleabletoast (not served by any registry): only the Builder calls
// made by BeautifulToast. It shows a real android.widget.Toast whose view is one TextView.
package com.muddzdev.styleabletoast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {

    public static class Builder {
        private final Context context;
        private String text;
        private int textColor;
        private int backgroundColor;
        private int iconStart;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder textColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder iconStart(int drawableRes) {
            this.iconStart = drawableRes;
            return this;
        }

        /**
         * The toast's view is the TextView itself: text, colours and the icon before the text on
         * a rounded background.
         */
        public void show() {
            float density = context.getResources().getDisplayMetrics().density;
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextColor(textColor);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(backgroundColor);
            bg.setCornerRadius(24 * density);
            tv.setBackground(bg);
            int pad = (int) (12 * density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setCompoundDrawablePadding(pad);
            if (iconStart != 0) {
                tv.setCompoundDrawablesRelativeWithIntrinsicBounds(iconStart, 0, 0, 0);
            }
            Toast toast = new Toast(context);
            toast.setView(tv);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
