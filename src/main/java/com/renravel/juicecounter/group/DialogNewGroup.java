/*
 * Shows a dialog that creates a group or edits an existing one, with a title field and an icon
 * that opens an IconDialog picker when tapped. The group id is stored in the fragment arguments,
 * so after the system recreates the dialog through the empty constructor, onCreateDialog reloads
 * the group from the database. The chosen icon id is kept in iconId, first set once the icon data
 * has loaded and then by onIconDialogIconsSelected, and saving writes it together with the title.
 * Save and delete both end with MainActivity.reloadEntries so the main screen shows the change.
 */
package com.renravel.juicecounter.group;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.maltaisn.icondialog.Icon;
import com.maltaisn.icondialog.IconDialog;
import com.maltaisn.icondialog.IconHelper;
import com.renravel.juicecounter.R;
import com.renravel.juicecounter.database.DbAdapterAll;
import com.renravel.juicecounter.lib.BeautifulToast;
import com.renravel.juicecounter.main.Global;
import com.renravel.juicecounter.main.MainActivity;

public class DialogNewGroup extends DialogFragment  implements IconDialog.Callback  {
    private EditText title;
    private IGroup group;
    private MainActivity mActivity;
    private ImageView iconIv;
    private int iconId;

    /**
     * Used when the system recreates the dialog; the group is then found again by its id.
     */
    public DialogNewGroup() {
    }

    /**
     * A null group means create mode: no arguments are set, so a recreated dialog also starts
     * empty.
     */
    public DialogNewGroup(MainActivity mActivity, IGroup group) {
        this.mActivity=mActivity;
        this.group=group;
        if(group!=null) {
            Bundle args = new Bundle();
            args.putString("groupId", group.getId());
            setArguments(args);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Taken from the host again because the empty constructor leaves mActivity null after
        // recreation; the cast assumes the host is a MainActivity.
        mActivity=(MainActivity)getActivity();
        if(group==null && getArguments()!=null) group=DbAdapterAll.groupGetById(getContext(), getArguments().getString("groupId"));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_new_group, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if(group==null) builder.setTitle(getString(R.string.dialog_create_group));
        else builder.setTitle(getString(R.string.dialog_edit_group));
        builder.setView(view);
        title=view.findViewById(R.id.dialog_new_group_et);
        if(group!=null) title.setText(group.getTitle());

        iconIv =view.findViewById(R.id.dialog_new_group_icon);

        // The icon is set once the icon pack has been loaded, at once when it already is, because
        // the getIcon calls below need its data.
        IconHelper iconHelper = IconHelper.getInstance(getContext());
        iconHelper.addLoadCallback(new IconHelper.LoadCallback() {
            @Override
            public void onDataLoaded() {
                if(group!=null) {
                    group.setIconDrawable(getContext(), iconIv);
                    iconId=group.getIcon();
                }
                else {
                    // New groups start with icon 471, the same default as IGroup's icon field.
                    iconId=471;
                    Icon icon = IconHelper.getInstance(getContext()).getIcon(iconId);
                    if (icon != null) iconIv.setImageDrawable(icon.getDrawable(getContext()));
                }
            }
        });


        builder.setNegativeButton(getString(R.string.button_cancel), null);
        builder.setPositiveButton(getString(R.string.button_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
               if(group==null){
                    // A new group is also made the current one through Global.setGroup; an edited
                    // group keeps the current selection.
                    group=new IGroup();
                    group.setTitle(title.getText().toString());
                    group.setIcon(iconId);
                    group.save(getContext());
                    Global.setGroup(getContext(), group.getId());
                }else {
                    group.setTitle(title.getText().toString());
                    group.setIcon(iconId);
                    group.save(getContext());
               }
               mActivity.reloadEntries();
            }
        });
        if(group!=null) {
            builder.setNeutralButton(getString(R.string.button_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DbAdapterAll.meterGetAllForGroup(getContext(), group.getId());
                    // A group that still has meters is not removed; the user gets a warning toast
                    // instead.
                    if (Global.isGroupHasMeters(getContext(), group.getId())) {
                        BeautifulToast.yellowToast(getContext(), R.string.delete_not_possible);
                    } else {
                        DbAdapterAll.groupRemove(getContext(), group.getId());
                        mActivity.reloadEntries();
                    }
                }
            });
        }

        IconDialog iconDialog = new IconDialog();
        iconDialog.setSearchEnabled(1, null);

        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown through the child fragment manager, so the picker is attached to this
                // dialog fragment.
                iconDialog.show(getChildFragmentManager(), "icon_dialog");
            }
        });

        return builder.create();
    }


    @Override
    public void onIconDialogIconsSelected(IconDialog dialog, @NonNull Icon[] iconsIn) {
        // An empty selection leaves the previous icon and iconId as they were; with several icons,
        // only the first is used.
        if(iconsIn==null || iconsIn.length==0) {
            Log.d("xxxxxxx", "?NuLLLLLL:");
            return;
        }
        iconIv.setImageDrawable(iconsIn[0].getDrawable(getContext()));
        iconId=iconsIn[0].getId();
    }
}
