// Stand-in for com.maltaisn:icondialog 2.x (the served 3.3.0 has another API): the dialog that
// DialogNewGroup shows. It lays out the icon set as a grid of ImageViews, optionally with a search
// field over the icon names, and hands the tapped icon to the Callback of its parent fragment or
// else of its activity.
package com.maltaisn.icondialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Locale;

public class IconDialog extends DialogFragment {

    public interface Callback {
        void onIconDialogIconsSelected(IconDialog dialog, @NonNull Icon[] icons);
    }

    private int searchVisibility;
    private Locale searchLanguage;

    /**
     * @param visibility 0 hides the search field, any other value shows it.
     * @param language   locale for matching the names; null means the default locale.
     */
    public void setSearchEnabled(int visibility, Locale language) {
        this.searchVisibility = visibility;
        this.searchLanguage = language;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final IconHelper helper = IconHelper.getInstance(getContext());
        final Locale locale = searchLanguage != null ? searchLanguage : Locale.getDefault();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(4);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < helper.icons.size(); i++) {
            final Icon icon = helper.icons.valueAt(i);
            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable(icon.getDrawable(getContext()));
            iv.setPadding(pad, pad, pad, pad);
            iv.setTag(icon.name);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(icon);
                }
            });
            grid.addView(iv);
        }
        if (searchVisibility != 0) {
            EditText search = new EditText(getContext());
            search.setSingleLine(true);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Icons whose name does not contain the typed text are hidden.
                    String query = s.toString().toLowerCase(locale);
                    for (int i = 0; i < grid.getChildCount(); i++) {
                        View child = grid.getChildAt(i);
                        boolean match = ((String) child.getTag()).contains(query);
                        child.setVisibility(match ? View.VISIBLE : View.GONE);
                    }
                }
            });
            root.addView(search);
        }
        root.addView(grid);
        return new AlertDialog.Builder(getContext()).setView(root).create();
    }

    private void select(Icon icon) {
        Callback callback = null;
        if (getParentFragment() instanceof Callback) {
            callback = (Callback) getParentFragment();
        } else if (getActivity() instanceof Callback) {
            callback = (Callback) getActivity();
        }
        if (callback != null) {
            callback.onIconDialogIconsSelected(this, new Icon[]{icon});
        }
        dismiss();
    }
}
