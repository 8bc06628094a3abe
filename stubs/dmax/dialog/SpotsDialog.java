// Stand-in for com.github.d-max:spots-dialog (the served 0.7 has no Builder): only
// new SpotsDialog.Builder().setContext(c).build(), as GoogleDriveAdapter and ActivityInfo call it.
package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class SpotsDialog {

    public static class Builder {
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * A dialog holding only an indeterminate ProgressBar; the caller closes it with dismiss().
         */
        public AlertDialog build() {
            ProgressBar progress = new ProgressBar(context);
            progress.setIndeterminate(true);
            int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
            progress.setPadding(pad, pad, pad, pad);
            return new AlertDialog.Builder(context)
                    .setView(progress)
                    .setCancelable(false)
                    .create();
        }
    }
}
