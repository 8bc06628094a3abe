/*
 * Static helpers over settings kept in Mem: the premium flag, the currently selected group id and
 * the free meter limit, combined with database lookups through DbAdapterAll. The current group is
 * stored as an id string, and NO_GROUP stands for none; the getters turn that sentinel into null.
 * setGroupDefault repairs the stored id when it is unset or points at a group that no longer
 * exists, falling back to the first group from groupAll. MainActivity calls setGroupDefault before
 * it reads the current group for its title and drawer.
 */
package com.renravel.juicecounter.main;

import android.content.Context;

import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.group.IGroup;
import com.renravel.juicecounter.meter.IMeter;
import com.renravel.vlib.sys.Mem;

import java.util.List;

public class Global {
    public static final boolean APP_IN_DEVELOPMENT = false;

    public static final String PREMIUM_SINGLE_ID = "energy.premium.pass.product.2";

    public static final int DB_VERSION = 3;
    public static final String DB_NAME = "jp.db";

    public static final String MEM_LI = "meter_li";
    public static final String MEM_PREMIUM = "premium_sub_product";

    public static final String MEM_CURRENT_GROUP = "current_group";
    /**
     * Sentinel id meaning no group is selected. It is compared with equalsIgnoreCase, so any
     * casing of it also counts as unset.
     */
    public static final String NO_GROUP = "__NO";

    public static final String URL_APP = "https://play.google.com/store/apps/details?id=com.renravel.juicecounter";
    public static final String URL_APP_WEB_ROOT = "https://apps.example/meter";

    /**
     * Both premium checks read MEM_PREMIUM with false as the default, so an install that never
     * stored the flag is treated as free.
     */
    public static final boolean isPremium(Context context){
        return Mem.get(context, MEM_PREMIUM, false);
    }

    public static final boolean notPremium(Context context){
        return !Mem.get(context, MEM_PREMIUM, false);
    }

    public static final boolean setPremium(Context context, boolean goPremium){
        Mem.set(context, MEM_PREMIUM, goPremium);
        return goPremium; // shortcut
    }

    /**
     * Same test as the null check in getGroupSet, without touching the database.
     */
    public static final boolean isGroupSet(Context context){
        return !Mem.get(context, MEM_CURRENT_GROUP, NO_GROUP).equalsIgnoreCase(NO_GROUP);
    }

    public static final String getGroupSet(Context context){
        if(Mem.get(context, MEM_CURRENT_GROUP, NO_GROUP).equalsIgnoreCase(NO_GROUP)){
            return null;
        }
        return Mem.get(context, MEM_CURRENT_GROUP, NO_GROUP);
    }

    public static final IGroup getGroupSetObj(Context context){
        String group = Mem.get(context, MEM_CURRENT_GROUP, NO_GROUP);
        if(group.equalsIgnoreCase(NO_GROUP)){
            return null;
        }
        return DbAdapterAll.groupGetById(context, group);
    }

    /**
     * Returns the position of the current group in groupAll order, counting from 0, or -1 when no
     * group is set or its id is not in the list. For example, with groups [a, b, c] and b current,
     * the result is 1.
     */
    public static final int getGroupActiveNumber(Context context){
        IGroup group = getGroupSetObj(context);
        if(group == null){
            return -1;
        }
        int count = 0;
        for(IGroup g : DbAdapterAll.groupAll(context)){
            if(g.getId().equalsIgnoreCase(group.getId())){
                return count;
            }
            count++;
        }
        return -1;
    }

    /**
     * Same positional search, matching the given id case-insensitively.
     */
    public static final int getGroupNumber(Context context, String groupname){
        int count = 0;
        for(IGroup g : DbAdapterAll.groupAll(context)){
            if(g.getId().equalsIgnoreCase(groupname)){
                return count;
            }
            count++;
        }
        return -1;
    }

    public static final String setGroup(Context context, String group){
        Mem.set(context, MEM_CURRENT_GROUP, group);
        return Mem.get(context, MEM_CURRENT_GROUP, NO_GROUP);
    }

    public static final String setGroupDefault(Context context){
        String id = Mem.get(context, MEM_CURRENT_GROUP, NO_GROUP);
        if(id.equalsIgnoreCase(NO_GROUP)){
            List<IGroup> all = DbAdapterAll.groupAll(context);
            if(all.size() == 0){
                Mem.set(context, MEM_CURRENT_GROUP, NO_GROUP);
                return null; // no group in database
            }
            // Defaults to the first group in groupAll order.
            Mem.set(context, MEM_CURRENT_GROUP, DbAdapterAll.groupAll(context).get(0).getId());
            return getGroupSet(context);
        }else{
            // check if group exists
            IGroup exists = DbAdapterAll.groupGetById(context, id);
            if(exists == null){
                List<IGroup> all = DbAdapterAll.groupAll(context);
                if(all != null && all.size() > 0){
                    // at least one group exists
                    Mem.set(context, MEM_CURRENT_GROUP, all.get(0).getId());
                    return getGroupSet(context);
                }else{
                    // there is no group in database
                    Mem.set(context, MEM_CURRENT_GROUP, NO_GROUP);
                    return null;
                }
            }else{
                // return existing
                return getGroupSet(context);
            }
        }
    }

    /**
     * True when the group has at least one meter; meterGetAllForGroup must return a list here,
     * because .size() is called on it directly.
     */
    public static final boolean isGroupHasMeters(Context context, String groupid){
        List<IMeter> list = DbAdapterAll.meterGetAllForGroup(context, groupid);
        if(list.size() == 0){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Premium users always pass. The comparison is <=, so with the default limit of 3, a free user
     * who already has 3 meters still passes and one with 4 fails.
     */
    public static final boolean noLimitsToAddValues(Context context){
        if(isPremium(context)){
            return true;
        }else{
            // free, limited by the stored meter limit (default 3)
            List<IMeter> list = DbAdapterAll.meterGetAll(context);
            if((list.size() <= Mem.get(context, Global.MEM_LI, 3))){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 when the "database" key has never been stored.
     */
    public static int getDbVersion(Context context){
        return Mem.get(context, "database", -1);
    }
}
