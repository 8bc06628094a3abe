/*
 * Describes a group stored in the XGroup table, with Gson names for title, icon and the time
 * stamps. Field initialisers give every new instance a random id, a default title, icon 471 and
 * the current time as created_at, while updated_at stays 0 until save stamps it and passes the
 * group to DbAdapterAll.groupUpdate. The icon is an id into the IconHelper icon pack and is turned
 * into a drawable on demand.
 */
package com.renravel.juicecounter.group;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.maltaisn.icondialog.IconHelper;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.vlib.db.DbDescriptor;

import java.security.SecureRandom;

public class IGroup  {
    public static final  String TABLE="XGroup";

    @DbDescriptor("id text PRIMARY KEY ")
    private String id = shortId();

    @SerializedName(value="title")
    @DbDescriptor("title text ")
    private String title = "My Sweet Home";

    @SerializedName(value="icon")
    @DbDescriptor("icon integer")
    private int icon=471;

    @SerializedName("created_at")
    @DbDescriptor("created_at integer")
    private int created_at = (int) (System.currentTimeMillis() / 1000);

    @SerializedName("updated_at")
    @DbDescriptor("updated_at integer")
    private int updated_at;

    public IGroup() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Blocks the calling thread, polling every 50 ms, until IconHelper reports its data loaded;
     * any exception, such as getIcon finding no icon for the id, ends in null.
     */
    public Drawable getIconDrawable(Context context) {
        try {
            // wait until the icon pack has been loaded
            IconHelper iconHelper = IconHelper.getInstance(context);
            while (!iconHelper.isDataLoaded()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return IconHelper.getInstance(context).getIcon(icon).getDrawable(context);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null drawable leaves the view's current image untouched.
     */
    public void setIconDrawable(Context context, ImageView iconView) {
        Drawable d = getIconDrawable(context);
        if(d != null) iconView.setImageDrawable(d);

    }

    /**
     * Eight characters drawn from the 62 digits and letters give 62^8, about 2.2 × 10^14, possible
     * ids.
     */
    public static String shortId() {
        SecureRandom random = new SecureRandom();
        char[] ch = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();
        StringBuilder shortId = new StringBuilder(8);
        for (int i = 0; i < 8; i++){
            shortId.append( ch[random.nextInt( ch.length )] );
        }
        return shortId.toString();
    }

    public void save(Context context) {
        updated_at = (int) (System.currentTimeMillis() / 1000);
        DbAdapterAll.groupUpdate(context, this);
    }

}
