// Stand-in for com.maltaisn:icondialog 2.x (the served 3.3.0 has another API): the icon set
// that DialogNewGroup, IGroup and MainActivity read. It is built in code and ready at once.
package com.maltaisn.icondialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.SparseArray;

public class IconHelper {
    private static IconHelper instance;
    final SparseArray<Icon> icons = new SparseArray<>();

    private IconHelper() {
        // 471 is the groups' default icon.
        add(new Icon(471, "home", GradientDrawable.RECTANGLE, 0xFF3F51B5));
        add(new Icon(100, "power", GradientDrawable.OVAL, 0xFFFFC107));
        add(new Icon(101, "water", GradientDrawable.OVAL, 0xFF03A9F4));
        add(new Icon(102, "gas", GradientDrawable.OVAL, 0xFFFF5722));
        add(new Icon(103, "office", GradientDrawable.RECTANGLE, 0xFF607D8B));
        add(new Icon(104, "garden", GradientDrawable.RECTANGLE, 0xFF4CAF50));
        add(new Icon(105, "car", GradientDrawable.RING, 0xFF9C27B0));
        add(new Icon(106, "holiday", GradientDrawable.RING, 0xFFE91E63));
    }

    private void add(Icon icon) {
        icons.put(icon.getId(), icon);
    }

    public static synchronized IconHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IconHelper();
        }
        return instance;
    }

    /**
     * The set is built in the constructor, so it is loaded once an instance exists.
     */
    public boolean isDataLoaded() {
        return icons.size() > 0;
    }

    /**
     * The set is ready once an instance exists, so the callback runs at once.
     */
    public void addLoadCallback(LoadCallback callback) {
        callback.onDataLoaded();
    }

    public interface LoadCallback {
        void onDataLoaded();
    }

    /**
     * @return the icon with that id, or null when the set has none.
     */
    public Icon getIcon(int id) {
        return icons.get(id);
    }
}
